/*
 * Draws one item of a table as a single horizontal row: a 1-based position, the name with an
 * optional short-name badge, a group label, the unit and a delete button. The caller owns every
 * MutableState passed to the constructor. The row reads only itemEntity and index for display and
 * passes the states on to two click handlers. One handler gets the name, short name, group,
 * category, unit and form-expanded states. The other gets the nullable item state. Rendering
 * happens when a composable calls the instance through invoke.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.ItemEntity
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Отрисовка одной строки номенклатуры в таблице.
 * Клик по строке и кнопка удаления передают управление обработчикам
 * ItemRowClickHandler и ItemDeleteClickHandler.
 */
internal class ItemRowContent(
    private val itemEntity: ItemEntity,
    private val nameState: MutableState<String>,
    private val shortNameState: MutableState<String>,
    private val groupNameState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val selectedUnitState: MutableState<String>,
    private val isAddFormExpandedState: MutableState<Boolean>,
    private val index: Int,
    private val itemToDeleteState: MutableState<ItemEntity?>
) {
    /**
     * As an operator, invoke lets a caller render the row by calling the instance like a function,
     * passing the enclosing column's scope.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {

        // Because the handler is passed as onClick, it must be a () -> Unit. Keyed on itemEntity,
        // remember keeps one instance across recompositions and builds a new one only when a
        // different item is shown.
        val rowClickHandler = androidx.compose.runtime.remember(itemEntity) { ItemRowClickHandler(itemEntity, nameState, shortNameState, groupNameState, categoryState, selectedUnitState, isAddFormExpandedState) }

        Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clickable(onClick = rowClickHandler)
                .padding(horizontal = 10.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Порядковый номер
            Text(
                text = (index + 1).toString(),
                modifier = androidx.compose.ui.Modifier.width(28.dp),
                color = textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )

            // Наименование
            Row(
                modifier = androidx.compose.ui.Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // With weight(1f, fill = false) the name takes at most the remaining width but
                // does not stretch, so the badge sits right after a short name. A long name is cut
                // with an ellipsis and still leaves room for the badge.
                Text(
                    text = itemEntity.name,
                    modifier = androidx.compose.ui.Modifier.weight(1f, fill = false),
                    color = textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The badge appears only for a non-blank short name that differs from the name.
                // For example, name "Bolt" with short name "Bolt", or a blank short name, shows no
                // badge.
                if (itemEntity.shortName.isNotBlank() && itemEntity.shortName != itemEntity.name) {
                    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(4.dp))
                    Box(
                        modifier = androidx.compose.ui.Modifier
                            .clip(RoundedCornerShape(3.dp))
                            .background(Color(0xFF2C2C2E))
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = itemEntity.shortName,
                            color = Color(0xFFC4D7B2),
                            fontSize= 9.sp,
                            maxLines = 1
                        )
                    }
                }
            }
            // The fixed widths are 28 + 6 + 100 + 4 + 38 + 2 + 26 = 204dp, plus 20dp of horizontal
            // padding. The name column gets whatever is left beyond these 224dp.
            Spacer(androidx.compose.ui.Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .width(100.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(primaryGreen.copy(alpha = 0.15f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The label falls back step by step. If groupName is blank, category is shown. If
                // both are blank, the fixed default label is shown. For example, groupName "" and
                // category "Tools" displays "Tools".
                Text(
                    text = itemEntity.groupName.ifBlank { itemEntity.category }
                        .ifBlank { "Общая" },
                    color = primaryGreen,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The unit column has a fixed 38dp width and centred text, so units line up vertically
            // across rows whatever their length.
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(4.dp))
            // Ед.
            Text(
                text = itemEntity.unit,
                modifier = androidx.compose.ui.Modifier.width(38.dp),
                color = textSecondary,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                maxLines = 1
            )

            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(2.dp))
            // Кнопка удаления
            val deleteClickHandler = androidx.compose.runtime.remember(itemEntity) { ItemDeleteClickHandler(itemEntity, itemToDeleteState) }
            // The button consumes its own tap, so pressing it runs only the delete handler and not
            // the row's click handler. The handler is built with remember(itemEntity) in the same
            // way as the row handler.
            IconButton(
                onClick = deleteClickHandler,
                modifier = androidx.compose.ui.Modifier.size(26.dp),
                content = {
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = null
                    )
                }
            )
        }
    }
}
