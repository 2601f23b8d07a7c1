/*
 * Draws a horizontally scrolling row of four filter pills inside a lazy list item. Each pill is
 * selected when the current filter key equals its own key (null, "urgent", "overdue" or "done").
 * Its click handler writes that key back through the view model.
 */
package com.bravitec.app.ui.todo

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.ui.theme.OBColors

@Composable
internal fun LazyItemScope.FilterRowContent(
    allPending: List<TodoItemEntity>,
    importantCount: Int,
    overdueCount: Int,
    allDone: List<TodoItemEntity>,
    filter: State<String?>,
    vm: TodoViewModel,
) {
    // Scrolling lets pills that overflow the width still be reached, since a Row does not wrap.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The first pill counts pending items only, and is selected when no filter key is set.
        FilterPill("全部", "${allPending.size}", OBColors.Gold, filter.value == null, ClearFilterAction(vm))
        FilterPill("重要", "$importantCount", OBColors.Blue, filter.value == "urgent", UrgentFilterAction(vm))
        FilterPill("逾期", "$overdueCount", OBColors.Red, filter.value == "overdue", OverdueFilterAction(vm))
        FilterPill("已完成", "${allDone.size}", Color(0xFF22C55E), filter.value == "done", DoneFilterAction(vm))
    }
}
