/*
 * Supplies ready-made composable slot lambdas for a history screen: an input placeholder, a delete
 * icon, and a locked-history notice. The notice has two layers. The list-item lambda builds a
 * tinted, bordered Card and passes the card-body lambda as its content, so the body runs inside
 * the Card's ColumnScope. The pieces share no state. The only link between them is the red
 * 0xFFD32F2F, used solid in the notice's icon and heading and at 10% and 30% alpha for the card
 * background and border.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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

import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Each lambda is a val of an object, so it is created once and every caller reuses that same
 * instance.
 */
internal object HistoryScreenSlots {

    // Placeholder text for the value input field
    val placeholderText: @Composable () -> Unit = {
        Text(
            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435...",
            color = textSecondary,
            fontSize = 13.sp
        )
    }

    // Body of the card shown when the trial period has ended
    val trialLockedCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The contentDescription is what accessibility services announce for this icon.
            Icon(
                Icons.Default.History,
                contentDescription = "History Locked",
                modifier = Modifier.size(32.dp),
                tint = Color(0xFFD32F2F)
            )
            // The 8dp gap separates the icon from the heading. It is twice the gap used between
            // the heading and the body below.
            Spacer(Modifier.height(8.dp))
            // The heading uses the same solid red as the icon. The string is written as Unicode
            // escapes, so the wording can only be changed by editing those escapes.
            Text(
                "\u041f\u0420\u041e\u0411\u041d\u042b\u0419 \u041f\u0415\u0420\u0418\u041e\u0414 \u0418\u0421\u0422\u0415\u041a",
                color = Color(0xFFD32F2F),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(4.dp))
            // textAlign is needed as well as the Column's centering. When this long text wraps to
            // the full width, CenterHorizontally only positions the Text box, and without
            // textAlign its lines would be left-aligned.
            Text(
                "\u041f\u0440\u043e\u0431\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d. \u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0438\u0441\u0442\u043e\u0440\u0438\u0438 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0439 (\u0436\u0443\u0440\u043d\u0430\u043b\u0430 \u0438 \u043f\u0440\u043e\u0432\u043e\u0434\u043e\u043a) \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d. \u0410\u043a\u0442\u0438\u0432\u0438\u0440\u0443\u0439\u0442\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u0434\u043b\u044f \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u043f\u043e\u043b\u043d\u043e\u0433\u043e \u0434\u043e\u0441\u0442\u0443\u043f\u0430 \u043a \u0431\u0430\u0437\u0435 \u0434\u0430\u043d\u043d\u044b\u0445.",
                color = textPrimary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    // List item wrapping the trial-ended card
    val trialLockedItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFD32F2F).copy(alpha = 0.1f)),
            border = BorderStroke(1.dp, Color(0xFFD32F2F).copy(alpha = 0.3f)),
            content = trialLockedCardContent
        )
    }

    // Icon for the delete action
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF8E8E93)
        )
    }
}
