/*
 * Draws the heading block of the to-do list: a large bold title with a smaller summary line under
 * it. The summary is worked out from the pending list given at construction, so it counts what the
 * caller held when it built this header. It is invoked with a lazy list item scope, so it can be
 * placed as an item in a lazy list.
 */
package com.bravitec.app.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravitec.app.model.entity.TodoItemEntity

class TodoScreenHeader(
    private val allPending: List<TodoItemEntity>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The padding calls chain, giving 20dp on the left and right plus 16dp below the text.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "待办事项",
                    fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                Spacer(Modifier.height(4.dp))
                // An empty pending list shows the all-done message. Otherwise the list size goes
                // into the count, so three pending items show 3 left.
                Text(
                    text = if (allPending.isEmpty()) "所有任务已完成 🎉"
                           else "还有 ${allPending.size} 项待完成",
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
