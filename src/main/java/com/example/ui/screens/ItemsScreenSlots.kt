/*
 * Holds the items screen's fixed pieces of composable content as lambda values in one object, so
 * callers pass the same lambda instance each time instead of building a new one on every call.
 * Each lambda's receiver type decides where it can go: RowScope for slots that lay content out in
 * a row, ColumnScope for Card content, LazyItemScope for entries in a lazy list, and plain () ->
 * Unit for title, placeholder and icon slots. Colors come from the theme constants or from fixed
 * ARGB literals, and sizes are fixed dp and sp values. One lambda builds on another: noResultsItem
 * passes noResultsCardContent as its Card's content.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.PrimaryGreen
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

// Shared composable lambdas used by the items screen.
internal object ItemsScreenSlots {
    /**
     * The Text sets no color, so it takes the content color provided by whatever slot hosts it,
     * unlike the cancel label below, which forces TextSecondary.
     */
    val deleteConfirmButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0423\u0434\u0430\u043b\u0438\u0442\u044c")
    }

    val deleteCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0442\u043c\u0435\u043d\u0430", color = TextSecondary)
    }

    /**
     * This takes no receiver, so it fits slots typed () -> Unit and cannot use Row or Column
     * modifiers such as weight.
     */
    val deleteDialogTitle: @Composable () -> Unit = {
        Text(
            "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0438\u043c\u0443\u0449\u0435\u0441\u0442\u0432\u0430",
            color = TextPrimary,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * It is drawn at 12.sp in TextSecondary, smaller than the 13.sp body text used elsewhere in
     * this object.
     */
    val searchPlaceholder: @Composable () -> Unit = {
        Text(
            "\u041f\u043e\u0438\u0441\u043a \u043f\u043e \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044e, \u043a\u0430\u043b\u0438\u0431\u0440\u0443, \u0441\u043b\u0443\u0436\u0431\u0435 \u0438\u043b\u0438 \u0432\u0438\u0434\u0443...",
            color = TextSecondary,
            fontSize = 12.sp
        )
    }

    /**
     * This is an 18 dp icon tinted PrimaryGreen, and its contentDescription gives accessibility
     * services a label.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "Search",
            modifier = Modifier.size(18.dp),
            tint = PrimaryGreen
        )
    }

    /**
     * At 16 dp in TextSecondary, this icon is smaller and more muted than the search icon above
     * it.
     */
    val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Clear",
            modifier = Modifier.size(16.dp),
            tint = TextSecondary
        )
    }

    /**
     * The Icon and the Text use the same ARGB literal in two places, so changing one without the
     * other makes them mismatch; the 4 dp Spacer separates them inside the row.
     */
    val clearFormButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0444\u043e\u0440\u043c\u0443",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFEF5350)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0444\u043e\u0440\u043c\u0443",
            color = Color(0xFFEF5350),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Neither child sets a color, so both take the host's content color.
     */
    val clearSearchButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c",
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c",
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * contentDescription is null because the Text beside it already names the action, so
     * accessibility services skip the icon; 6 dp separates the two.
     */
    val saveButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This holds one PrimaryGreen label at 11.sp bold, with no icon.
     */
    val collapseFormButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "\u0421\u0432\u0435\u0440\u043d\u0443\u0442\u044c / \u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c",
            color = PrimaryGreen,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Table header row of the items list.
    val tableHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF242426), RoundedCornerShape(6.dp))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Padding comes after background, so the 10 dp horizontal padding sits inside the
            // tinted area and the children share the full width minus 20 dp.
            Text(
                "\u2116",
                modifier = Modifier.width(28.dp),
                color = TextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            // weight(1f) works only because this runs in the Row's RowScope. This column takes
            // whatever width the fixed siblings leave: 28 + 100 + 38 + 28 = 194 dp. Example: a 360
            // dp row leaves 360 − 20 − 194 = 146 dp.
            Text(
                "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435",
                modifier = Modifier.weight(1f),
                color = TextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            // This column has a fixed 100 dp width, and TextAlign.Start keeps its text at the left
            // edge of that space.
            Text(
                "\u0421\u043b\u0443\u0436\u0431\u0430 / \u0412\u0438\u0434",
                modifier = Modifier.width(100.dp),
                color = TextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            // Its 38 dp is narrow, so TextAlign.Center places the short label in the middle of the
            // column.
            Text(
                "\u0415\u0434.",
                modifier = Modifier.width(38.dp),
                color = TextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // This 28 dp holds empty width at the end of the header with no label in it.
            Spacer(Modifier.width(28.dp))
        }
    }

    /**
     * The ColumnScope receiver matches Card's content parameter, which lets noResultsItem pass
     * this lambda directly.
     */
    val noResultsCardContent: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // The Box's contentAlignment centers the Text block, and textAlign centers each
            // wrapped line inside that block.
            Text(
                "\u041f\u043e \u0434\u0430\u043d\u043d\u043e\u043c\u0443 \u0437\u0430\u043f\u0440\u043e\u0441\u0443 \u0438\u043b\u0438 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438 \u043d\u0438\u0447\u0435\u0433\u043e \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e.",
                color = TextSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    // Placeholder card shown when the filtered list is empty.
    val noResultsItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = DarkSurface),
            content = noResultsCardContent
        )
    }

    /**
     * The icon is drawn at 15 dp with a fixed ARGB tint rather than a theme constant.
     */
    val deleteDialogIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c",
            modifier = Modifier.size(15.dp),
            tint = Color(0xFF8E8E93)
        )
    }
}
