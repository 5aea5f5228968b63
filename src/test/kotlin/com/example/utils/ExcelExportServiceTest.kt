/*
 * Tests the previews, CSV files and share intent produced by ExcelExportService from fixed
 * in-memory data. Form 8 takes only the operations of the `fired` type, groups their items by
 * point with a total per point and a grand total, and numbers rows across all groups. Form 18
 * groups stock rows by service, with subtotals and a grand total. The CSV files are read back by
 * splitting on ";". The share test checks the chooser intent that wraps the file's content URI.
 */
package com.example.utils

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.clearFileProviderCache
import com.example.data.local.OperationEntity
import com.example.data.local.OperationItemEntity
import com.example.data.local.OperationWithItems
import com.example.data.local.StockBalanceRow
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExcelExportServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val service = ExcelExportService(app)

    private val fired = "\u041e\u0442\u0441\u0442\u0440\u0435\u043b"

    /**
     * Each item gets id "<op>-<index>", item id "item-<name>" and unit "pcs"; the comment contains
     * the CSV separator, which the equal-width row checks would expose if it split a row.
     */
    private fun op(id: String, type: String, source: String?, target: String?, vararg items: Pair<String, Double>) =
        OperationWithItems(
            OperationEntity(
                id = id, type = type, timestamp = 0L, sourcePointName = source, targetPointName = target,
                comment = "note; more", author = "Petrov", actNumber = "A-$id"
            ),
            items.mapIndexed { i, (name, qty) -> OperationItemEntity("$id-$i", id, "item-$name", name, "pcs", qty) }
        )

    /**
     * Operation 2 is the only one of another type, and operation 3 has no source, only a target.
     */
    private val operations = listOf(
        op("1", fired, "North", null, "Shell" to 10.0, "Mine" to 1.5),
        op("2", "Привезли", "North", "South", "Crate" to 100.0),
        op("3", fired, null, "South", "Shell" to 4.0),
        op("4", fired, "North", null, "Round" to 2.0)
    )

    private fun stock(name: String, group: String, current: Double, income: Double, outflow: Double) =
        StockBalanceRow("p1", "id-$name", name, name, "pcs", group, current, income, outflow)

    private fun List<String>.num(index: Int) = this[index].toDouble()

    /**
     * Fails at file!! if a generator returned null; each line is split on ";".
     */
    private fun csvLines(file: File?) = file!!.readText(Charsets.UTF_8).lines().map { it.split(";") }

    @Test
    fun form8PreviewListsFiredOperationsWithPositionAndGrandTotals() {
        val rows = service.generateForm8Preview(operations, "Unit 7").rows

        val itemRows = rows.filter { it[0].isNotEmpty() }
        assertEquals(listOf("1", "2", "3", "4"), itemRows.map { it[0] })
        assertEquals(listOf("Shell", "Mine", "Round", "Shell"), itemRows.map { it[3] })
        // Operation 3 has no source, so its row falls under its target South. North's items come
        // first, so the order is Shell and Mine from A-1, Round from A-4, then Shell from A-3.
        assertEquals(listOf("North", "North", "North", "South"), itemRows.map { it[2] })
        assertEquals(listOf("A-1", "A-1", "A-4", "A-3"), itemRows.map { it[6] })
        // Whole quantities print without decimals ("10") while fractions keep theirs (1.5).
        assertEquals("10", itemRows[0][5])
        assertEquals(1.5, itemRows[1].num(5), 0.0)

        val totals = rows.filter { it[0].isEmpty() }
        assertEquals(listOf("North", "South"), totals.dropLast(1).map { it[2] })
        // North gives 10 + 1.5 + 2 = 13.5, South gives 4, and the grand total is 17.5, placed on
        // the last row.
        assertEquals(listOf(13.5, 4.0, 17.5), totals.map { it.num(5) })
        assertEquals(rows.last(), totals.last())
    }

    @Test
    fun form18PreviewGroupsByServiceWithSubtotals() {
        val balances = listOf(
            stock("Shell", "Artillery", 6.0, 10.0, 4.0),
            stock("Bread", "Food", 2.5, 3.0, 0.5),
            stock("Mine", "Artillery", 1.0, 1.0, 0.0)
        )
        val rows = service.generateForm18Preview(balances, "Unit 7", "Depot").rows

        // Services appear in the order of their first stock row: Artillery holds Shell and Mine,
        // then Food holds Bread, each followed by its subtotal, with the grand total last.
        assertEquals(
            listOf("Shell", "Mine", "", "Bread", "", ""),
            rows.map { if (it[0].isEmpty()) "" else it[1] }
        )
        assertEquals(listOf("1", "2", "", "3", "", ""), rows.map { it[0] })
        assertEquals(listOf("Artillery", "Food"), listOf(rows[2][2], rows[4][2]))
        // Columns 4 to 6 hold income, outflow and balance: Artillery 10 + 1 = 11, 4 + 0 = 4, 6 + 1
        // = 7, and the grand total adds Food's 3, 0.5 and 2.5.
        assertEquals(listOf(11.0, 4.0, 7.0), (4..6).map { rows[2].num(it) })
        assertEquals(listOf(3.0, 0.5, 2.5), (4..6).map { rows[4].num(it) })
        assertEquals(listOf(14.0, 4.5, 9.5), (4..6).map { rows[5].num(it) })
    }

    @Test
    fun form8CsvAlignsSubtotalsWithItemColumns() {
        val lines = csvLines(service.generateForm8Csv(operations))
        val header = lines.first { it.size > 5 }
        val itemRows = lines.filter { it[0].toIntOrNull() != null }

        assertEquals(listOf("Shell", "Mine", "Round", "Shell"), itemRows.map { it[3] })
        assertTrue(itemRows.all { it.size == header.size })
        assertEquals(listOf("10", "4"), listOf(itemRows[0][5], itemRows[3][5]))
        assertEquals(1.5, itemRows[1].num(5), 0.0)

        // In the CSV, subtotal rows start with a single space and carry "-" and an empty cell in
        // columns 3 and 4, keeping them as wide as item rows.
        val subtotals = lines.filter { it[0] == " " }
        assertEquals(listOf("North", "South"), subtotals.map { it[2] })
        subtotals.forEach { assertEquals(listOf("-", ""), it.subList(3, 5)) }
        assertEquals(listOf(13.5, 4.0), subtotals.map { it.num(5) })
        assertEquals(17.5, lines.last { it.size > 5 }.num(5), 0.0)
    }

    @Test
    fun allOperationsCsvHasOneRowPerItem() {
        val itemRows = csvLines(service.generateAllOperationsCsv(operations)).filter { it[0].toIntOrNull() != null }

        // Rows are numbered across all operations, so operation 2's Crate is row 3 and the total
        // is 5 item rows.
        assertEquals(listOf("1", "2", "3", "4", "5"), itemRows.map { it[0] })
        assertEquals(listOf("Shell", "Mine", "Crate", "Shell", "Round"), itemRows.map { it[5] })
        assertEquals(listOf("Привезли", "North", "South", "100"), listOf(2, 3, 4, 7).map { itemRows[2][it] })
        // The missing source of operation 3 is written as "-".
        assertEquals("-", itemRows[3][3])
        assertEquals(1.5, itemRows[1].num(7), 0.0)
        assertTrue(itemRows.all { it.size == 11 })
    }

    @Test
    fun shareFileOffersTheCsvThroughFileProviderChooser() {
        clearFileProviderCache()
        val file = service.generateAllOperationsCsv(operations)!!
        service.shareFile(file)

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/csv", send.type)
        // The read grant lets the receiving app open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.example.fileprovider", uri.authority)
        // The URI path is the "exports" directory followed by the generated file's name.
        assertEquals(listOf("exports", file.name), uri.pathSegments)
    }
}
