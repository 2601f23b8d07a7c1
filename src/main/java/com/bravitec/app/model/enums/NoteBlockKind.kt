package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 笔记块类型 */
@Serializable
enum class NoteBlockKind {
    /**
     * Names are the serialized form; renaming one breaks decoding of existing blocks.
     */
    TEXT,           // 普通文本段落
    HEADING1,       // 标题1
    HEADING2,       // 标题2
    HEADING3,       // 标题3
    CODE,           // 代码块
    TABLE,          // 表格
    DIVIDER,        // 分割线
    TODO,           // Todo清单项
    BULLET_LIST,    // 无序列表
    NUMBER_LIST,    // 有序列表
    QUOTE           // 引用
}
