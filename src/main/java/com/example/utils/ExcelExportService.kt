/*
 * Turns stored operations and stock balance rows into two kinds of report. One kind is an
 * in-memory PreviewDocument table for display. The other is a semicolon-separated CSV file written
 * to an exports folder under the app cache, which shareFile then hands to other apps through a
 * FileProvider content URI and a chooser. Each Form 8 and Form 18 preview builder has a CSV
 * counterpart that repeats the same filtering, grouping and running totals, so a change to the
 * rules in one must be copied to the other. In every grouped report, rows appear in first-seen
 * group order, numbered by a counter that skips subtotal rows, and a single grand-total row closes
 * the report.
 */
package com.example.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.data.local.OperationWithItems
import com.example.data.local.StockBalanceRow
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets

/**
 * Holds a Context only to reach the cache directory, the package name and startActivity; callers
 * may pass an application Context, which is why shareFile sets FLAG_ACTIVITY_NEW_TASK.
 */
class ExcelExportService(private val context: Context) {

    /**
     * SimpleDateFormat is not thread-safe, and these instances are shared by every method. Calls
     * on one service instance from different threads must therefore not overlap.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale(""))
    private val dateOnlyFormat = SimpleDateFormat("dd.MM.yyyy", Locale(""))
    /**
     * Supplies the stamp appended to each CSV file name. FileOutputStream replaces any existing
     * file whose name comes out the same.
     */
    private val fileDateFormat = SimpleDateFormat("", Locale(""))

    /**
     * Builds the Form 8 table from only the operations whose type equals the literal in the filter
     * below. Those operations are grouped by position, and each item becomes one numbered row. The
     * grand total in the metadata comes from the same loop, so the rows must be built before the
     * document is created.
     */
    fun generateForm8Preview(operations: List<OperationWithItems>, unitName: String): PreviewDocument {
        // Filter only firing (fired) operations
        val firedOps = operations.filter { it.operation.type == "\u041e\u0442\u0441\u0442\u0440\u0435\u043b" }
        
        // These headers are matched to row cells by position, so every row added below must keep
        // exactly eight cells in this order.
        val headers = listOf(
            "",
            "\u0414\u0430\u0442\u0430 \u0438 \u0432\u0440\u0435\u043c\u044f",
            "\u041f\u043e\u0437\u0438\u0446\u0438\u044f / \u041e\u041f",
            "",
            "",
            "",
            "",
            ""
        )
        val rows = mutableListOf<List<String>>()

        // Numbers item rows only; subtotal and total rows get an empty first cell. For example,
        // position A with two items and position B with one give rows 1, 2, A subtotal, 3, B
        // subtotal, grand total.
        var counter = 1
        var grandTotalFired = 0.0

        // Grouping by source position, falling back to the target position
        val opsByPosition = mutableMapOf<String, MutableList<OperationWithItems>>()
        // Operations without a source point fall back to the target point, and then to a fixed
        // label. Operations with the same name share one bucket, and mutableMapOf keeps buckets in
        // first-seen order.
        firedOps.forEach { op ->
            val positionName = op.operation.sourcePointName ?: op.operation.targetPointName
                ?: "\u041e\u0433\u043d\u0435\u0432\u0430\u044f \u043f\u043e\u0437\u0438\u0446\u0438\u044f"
            opsByPosition.getOrPut(positionName) { mutableListOf() }.add(op)
        }

        opsByPosition.forEach { (position, ops) ->
            var totalPosition = 0.0
            ops.forEach { opWithItems ->
                val dateStr = dateFormat.format(Date(opWithItems.operation.timestamp))
                val actStr = opWithItems.operation.actNumber ?: "-"
                val authorStr = opWithItems.operation.author

                // An operation with no items adds no rows. A position whose operations all lack
                // items still gets a subtotal row showing 0.
                opWithItems.items.forEach { item ->
                    val qtyStr = formatNum(item.quantity)
                    // Raw doubles are summed and only formatted at output, so each subtotal is
                    // exact to the input rather than to the two-decimal display.
                    totalPosition += item.quantity
                    grandTotalFired += item.quantity

                    rows.add(listOf(
                        counter.toString(),
                        dateStr,
                        position,
                        item.itemName,
                        item.itemUnit,
                        qtyStr,
                        actStr,
                        authorStr
                    ))
                    counter++
                }
            }
            // Add Subtotal row for the position
            rows.add(listOf("", "\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u041f\u041e\u0417\u0418\u0426\u0418\u0418", position, "-", "", formatNum(totalPosition), "-", "-"))
        }

        // Final Total Row
        rows.add(listOf(
            "",
            "\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u0410\u041a\u0422\u0423 \u2116 8",
            "\u0412\u0441\u0435 \u043f\u043e\u0437\u0438\u0446\u0438\u0438",
            "\u0412\u0441\u0435 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044f",
            "",
            formatNum(grandTotalFired),
            "-",
            "-"
        ))

        // An empty operation list still yields a document whose only row is the grand total, with
        // a total of 0.
        return PreviewDocument(
            title = "\u0410\u041a\u0422 \u0421\u041f\u0418\u0421\u0410\u041d\u0418\u042f \u041c\u0410\u0422\u0415\u0420\u0418\u0410\u041b\u042c\u041d\u042b\u0425 \u0426\u0415\u041d\u041d\u041e\u0421\u0422\u0415\u0419",
            subtitle = "\u0424\u043e\u0440\u043c\u0430 \u2116 8 (\u043f\u043e \u043f\u0440\u0438\u043a\u0430\u0437\u0443 \u041c\u041e)",
            metadata = "\u041f\u043e\u0434\u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u0438\u0435: $unitName | \u0412\u0441\u0435\u0433\u043e \u0438\u0437\u0440\u0430\u0441\u0445\u043e\u0434\u043e\u0432\u0430\u043d\u043e: ${formatNum(grandTotalFired)}" + "",
            dateStr = "\u0414\u0430\u0442\u0430 \u0441\u043e\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u0438\u044f: ${dateOnlyFormat.format(Date())}",
            headers = headers,
            rows = rows,
            footerNotes = "\u0421\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u043e \u0432 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u043e\u043c \u043f\u043e\u0440\u044f\u0434\u043a\u0435 \u0432 \u0441\u0432\u044f\u0437\u0438 \u0441 \u0431\u043e\u0435\u0432\u044b\u043c \u0440\u0430\u0441\u0445\u043e\u0434\u043e\u043c / \u043e\u0442\u0441\u0442\u0440\u0435\u043b\u043e\u043c \u043d\u0430 \u043e\u0433\u043d\u0435\u0432\u044b\u0445 \u043f\u043e\u0437\u0438\u0446\u0438\u044f\u0445."
        )
    }

    /**
     * Builds the Form 18 balance table, with one row per StockBalanceRow grouped by itemGroupName.
     * Each group is followed by a subtotal of income, outflow and stock, and a single grand-total
     * row closes the table. Rows must keep seven cells to match the headers.
     */
    fun generateForm18Preview(stockBalances: List<StockBalanceRow>, unitName: String, pointName: String): PreviewDocument {
        val headers = listOf(
            "",
            "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044c\u043d\u044b\u0445 \u0441\u0440\u0435\u0434\u0441\u0442\u0432",
            "\u0413\u0440\u0443\u043f\u043f\u0430 / \u0421\u043b\u0443\u0436\u0431\u0430",
            "",
            "",
            "",
            "\u0412 \u043d\u0430\u043b\u0438\u0447\u0438\u0438"
        )
        val rows = mutableListOf<List<String>>()

        var counter = 1
        var totalGrandIncome = 0.0
        var totalGrandOutflow = 0.0
        var totalGrandStock = 0.0

        // groupBy keeps groups in the order their first row appears, and it keeps input order
        // inside each group.
        val groupedItems = stockBalances.groupBy { it.itemGroupName }
        groupedItems.forEach { (groupName, itemsInGroup) ->
            var groupIncome = 0.0
            var groupOutflow = 0.0
            var groupStock = 0.0

            // Every row feeds both the group sums and the grand sums, so the grand totals always
            // equal the sum of the group subtotals.
            itemsInGroup.forEach { row ->
                groupIncome += row.totalIncome
                groupOutflow += row.totalOutflow
                groupStock += row.currentStock

                totalGrandIncome += row.totalIncome
                totalGrandOutflow += row.totalOutflow
                totalGrandStock += row.currentStock

                rows.add(listOf(
                    counter.toString(),
                    row.itemName,
                    row.itemGroupName,
                    row.itemUnit,
                    formatNum(row.totalIncome),
                    formatNum(row.totalOutflow),
                    formatNum(row.currentStock)
                ))
                counter++
            }
            // Add Subtotal row for the group
            rows.add(listOf("", "\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u0413\u0420\u0423\u041f\u041f\u0415: $groupName", groupName, "-", formatNum(groupIncome), formatNum(groupOutflow), formatNum(groupStock)))
        }

        // Global Sum
        rows.add(listOf("", "\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u0421\u041a\u041b\u0410\u0414\u0423 / \u0422\u041e\u0427\u041a\u0415", "\u0412\u0441\u0435 \u0441\u043b\u0443\u0436\u0431\u044b", "-", formatNum(totalGrandIncome), formatNum(totalGrandOutflow), formatNum(totalGrandStock)))

        // Unlike Form 8, the date line uses the full date-and-time format, because it states the
        // balance as of the moment of generation.
        return PreviewDocument(
            title = "\u041a\u041d\u0418\u0413\u0410 \u0423\u0427\u0415\u0422\u0410 \u041d\u0410\u041b\u0418\u0427\u0418\u042f \u0418 \u0414\u0412\u0418\u0416\u0415\u041d\u0418\u042f \u041c\u0410\u0422\u0415\u0420\u0418\u0410\u041b\u042c\u041d\u042b\u0425 \u0421\u0420\u0415\u0414\u0421\u0422\u0412",
            subtitle = "\u0424\u043e\u0440\u043c\u0430 \u2116 18 (\u043f\u043e \u043f\u0440\u0438\u043a\u0430\u0437\u0443 \u041c\u041e)",
            metadata = "\u041f\u043e\u0434\u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u0438\u0435: " + unitName + "" + pointName,
            dateStr = "\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u043d\u0430: ${dateFormat.format(Date())}",
            headers = headers,
            rows = rows,
            footerNotes = "\u0414\u0430\u043d\u043d\u044b\u0435 \u0441\u0432\u0435\u0440\u0435\u043d\u044b \u0441 \u043f\u0435\u0440\u0432\u0438\u0447\u043d\u044b\u043c\u0438 \u0443\u0447\u0435\u0442\u043d\u044b\u043c\u0438 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430\u043c\u0438 \u043f\u043e\u0434\u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u0438\u044f. \u0412\u0441\u0435 \u0440\u0430\u0437\u0434\u0435\u043b\u044b \u0441\u0432\u0435\u0434\u0435\u043d\u044b \u043f\u043e \u0441\u043b\u0443\u0436\u0431\u0430\u043c."
        )
    }

    /**
     * Writes the Form 8 report as a CSV file, applying the same filter and grouping as
     * generateForm8Preview. It returns the file, or null if any exception occurs while writing.
     */
    fun generateForm8Csv(operations: List<OperationWithItems>): File? {
        val dateStr = fileDateFormat.format(Date())
        val fileName = "Forma_8_Otstrel_$dateStr.csv"
        val exportDir = File(context.cacheDir, "exports")
        // mkdirs returns false when the folder already exists, so its result is ignored and the
        // call is repeated on every export.
        exportDir.mkdirs()
        val file = File(exportDir, fileName)

        try {
            // use closes the stream even when a write throws, so the catch below never leaves the
            // stream open.
            FileOutputStream(file).use { outputStream ->
                outputStream.write(byteArrayOf())
                
                // Excel CSV metadata lines
                val metaStr = "\u0424\u041e\u0420\u041c\u0410 \u2116 8: \u0410\u041a\u0422 \u0421\u041f\u0418\u0421\u0410\u041d\u0418\u042f \u041c\u0410\u0422\u0415\u0420\u0418\u0410\u041b\u042c\u041d\u042b\u0425 \u0426\u0415\u041d\u041d\u041e\u0421\u0422\u0415\u0419 (\u041e\u0422\u0421\u0422\u0420\u0415\u041b / \u0411\u041e\u0415\u0412\u041e\u0419 \u0420\u0410\u0421\u0425\u041e\u0414)\n"
                // Every string is encoded as UTF-8 explicitly, which keeps the bytes the same
                // whatever the device's default charset is.
                outputStream.write(metaStr.toByteArray(Charsets.UTF_8))
                outputStream.write(("\u0414\u0430\u0442\u0430 \u0432\u044b\u0433\u0440\u0443\u0437\u043a\u0438: ${dateFormat.format(Date())}\n\n").toByteArray(Charsets.UTF_8))

                // Headers
                val headerStr = "\u2116 \u043f/\u043f;\u0414\u0430\u0442\u0430 \u0438 \u0432\u0440\u0435\u043c\u044f;\u0422\u043e\u0447\u043a\u0430 / \u041f\u043e\u0437\u0438\u0446\u0438\u044f;\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u0431\u043e\u0435\u043f\u0440\u0438\u043f\u0430\u0441\u0430;\u0415\u0434. \u0438\u0437\u043c.;\u0418\u0437\u0440\u0430\u0441\u0445\u043e\u0434\u043e\u0432\u0430\u043d\u043e;\u041d\u043e\u043c\u0435\u0440 \u0430\u043a\u0442\u0430;\u041e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439;\u041f\u043e\u0434\u043f\u0438\u0441\u044c;\u041f\u0440\u0438\u043c\u0435\u0447\u0430\u043d\u0438\u0435\n"
                // The data rows below must keep these ten semicolon-separated columns in this
                // order.
                outputStream.write(headerStr.toByteArray(Charsets.UTF_8))

                // This filter duplicates the one in generateForm8Preview; the two must be kept
                // equal or the file and the preview will disagree.
                val firedOps = operations.filter { it.operation.type == "\u041e\u0442\u0441\u0442\u0440\u0435\u043b" }
                
                var counter = 1
                var grandTotalFired = 0.0
                
                val opsByPosition = mutableMapOf<String, MutableList<OperationWithItems>>()
                firedOps.forEach { op ->
                    val positionName = op.operation.sourcePointName ?: op.operation.targetPointName ?: ""
                    // Unlike the preview, the last fallback here is the empty string. Operations
                    // with neither point are grouped under an empty position name.
                    opsByPosition.getOrPut(positionName) { mutableListOf() }.add(op)
                }

                opsByPosition.forEach { (position, ops) ->
                    var totalPosition = 0.0
                    ops.forEach { opWithItems ->
                        val dateStr = dateFormat.format(Date(opWithItems.operation.timestamp))
                        val actStr = opWithItems.operation.actNumber ?: "-"
                        val authorStr = opWithItems.operation.author
                        // Semicolons become commas and quotes are doubled, and the row then wraps
                        // the result in quotes. For example, a"b;c becomes "a""b,c".
                        val commentStr = opWithItems.operation.comment.replace(";", ",").replace("\"", "\"\"")

                        opWithItems.items.forEach { item ->
                            val qtyStr = formatNum(item.quantity)
                            totalPosition += item.quantity
                            grandTotalFired += item.quantity

                            // position and itemName go through csvField because they may hold a
                            // separator or a quote. The signature column is written as a single
                            // space, which keeps it present but blank.
                            val rowStr = "$counter;$dateStr;${csvField(position)};${csvField(item.itemName)};${item.itemUnit};$qtyStr;$actStr;$authorStr; ;\"$commentStr\"\n"
                            outputStream.write(rowStr.toByteArray(Charsets.UTF_8))
                            counter++
                        }
                    }
                    // Write subtotal for the position
                    val subStr = " ;\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u041f\u041e\u0417\u0418\u0426\u0418\u0418;" + csvField(position) + ";-;;" + formatNum(totalPosition) + ";-;-; ;\n"
                    // Each position subtotal line begins with a space in the counter column and
                    // keeps ten columns, so it lines up under the header.
                    outputStream.write(subStr.toByteArray(Charsets.UTF_8))
                }

                // Global totals
                val totalStr = "\n\u0412\u0421\u0415\u0413\u041e;\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u0410\u041a\u0422\u0423 \u2116 8;\u0412\u0441\u0435 \u043f\u043e\u0437\u0438\u0446\u0438\u0438;\u0412\u0441\u0435 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044f;\u0448\u0442.;${formatNum(grandTotalFired)};-;-; ;\n"
                // The leading newline in the total line leaves one blank line between the last
                // subtotal and the grand total.
                outputStream.write(totalStr.toByteArray(Charsets.UTF_8))
            }
            // This return runs only after use has closed the stream, so the file is fully flushed
            // when the caller receives it.
            return file
        } catch (e: Exception) {
            e.printStackTrace()
            // Callers must handle the null; the only record of the failure is the printed stack
            // trace.
            return null
        }
    }

    /**
     * Writes the Form 18 balance report as a CSV file with the same grouping and sums as
     * generateForm18Preview. Its header line carries the unit and point names and the generation
     * time. It returns null on any exception.
     */
    fun generateForm18Csv(stockBalances: List<StockBalanceRow>, unitName: String, pointName: String): File? {
        val dateStr = fileDateFormat.format(Date())
        val fileName = "Forma_18_Kniga_Ucheta_$dateStr.csv"
        val exportDir = File(context.cacheDir, "exports")
        exportDir.mkdirs()
        val file = File(exportDir, fileName)

        try {
            FileOutputStream(file).use { outputStream ->
                outputStream.write(byteArrayOf())
                
                // Metadata header
                val metaStr = "\u0424\u041e\u0420\u041c\u0410 \u2116 18: \u041a\u041d\u0418\u0413\u0410 \u0423\u0427\u0415\u0422\u0410 \u041d\u0410\u041b\u0418\u0427\u0418\u042f \u0418 \u0414\u0412\u0418\u0416\u0415\u041d\u0418\u042f \u041c\u0410\u0422\u0415\u0420\u0418\u0410\u041b\u042c\u041d\u042b\u0425 \u0421\u0420\u0415\u0414\u0421\u0422\u0412\n"
                outputStream.write(metaStr.toByteArray(Charsets.UTF_8))
                // The header puts the date in a second semicolon-separated field, so spreadsheet
                // tools show it in its own cell.
                outputStream.write(("\u041f\u043e\u0434\u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u0438\u0435: " + unitName + "" + pointName + ";\u0414\u0430\u0442\u0430 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u044f: ${dateFormat.format(Date())}\n\n").toByteArray(Charsets.UTF_8))

                // Columns headers
                val headerStr = "\u2116 \u043f/\u043f;\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044c\u043d\u044b\u0445 \u0441\u0440\u0435\u0434\u0441\u0442\u0432;\u0413\u0440\u0443\u043f\u043f\u0430 / \u0421\u043b\u0443\u0436\u0431\u0430;\u0415\u0434. \u0438\u0437\u043c.;\u0412\u0441\u0435\u0433\u043e \u043f\u043e\u0441\u0442\u0443\u043f\u0438\u043b\u043e (\u041f\u0440\u0438\u0445\u043e\u0434);\u0412\u0441\u0435\u0433\u043e \u0438\u0437\u0440\u0430\u0441\u0445\u043e\u0434\u043e\u0432\u0430\u043d\u043e (\u0420\u0430\u0441\u0445\u043e\u0434);\u0421\u043e\u0441\u0442\u043e\u0438\u0442 \u0432 \u043d\u0430\u043b\u0438\u0447\u0438\u0438 (\u041e\u0441\u0442\u0430\u0442\u043e\u043a)\n"
                outputStream.write(headerStr.toByteArray(Charsets.UTF_8))

                // The grouping and ordering match generateForm18Preview, so the row numbers in the
                // file agree with the preview.
                val groupedItems = stockBalances.groupBy { it.itemGroupName }
                
                var counter = 1
                var totalGrandIncome = 0.0
                var totalGrandOutflow = 0.0
                var totalGrandStock = 0.0

                groupedItems.forEach { (groupName, itemsInGroup) ->
                    var groupIncome = 0.0
                    var groupOutflow = 0.0
                    var groupStock = 0.0

                    itemsInGroup.forEach { row ->
                        groupIncome += row.totalIncome
                        groupOutflow += row.totalOutflow
                        groupStock += row.currentStock

                        totalGrandIncome += row.totalIncome
                        totalGrandOutflow += row.totalOutflow
                        totalGrandStock += row.currentStock

                        // Names go through csvField, while the unit and the formatted numbers are
                        // written raw; formatNum output never contains a semicolon.
                        val rowStr = "$counter;${csvField(row.itemName)};${csvField(row.itemGroupName)};${row.itemUnit};${formatNum(row.totalIncome)};${formatNum(row.totalOutflow)};${formatNum(row.currentStock)}\n"
                        outputStream.write(rowStr.toByteArray(Charsets.UTF_8))
                        counter++
                    }
                    // Subtotal row for the group
                    val groupStr = " ;${csvField("\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u0413\u0420\u0423\u041f\u041f\u0415: $groupName")};${csvField(groupName)};-;${formatNum(groupIncome)};${formatNum(groupOutflow)};${formatNum(groupStock)}\n"
                    // The group label passes through csvField as a whole, because it embeds
                    // groupName, which may hold a separator.
                    outputStream.write(groupStr.toByteArray(Charsets.UTF_8))
                }

                // Global sum row
                val totalStr = "\n\u0412\u0421\u0415\u0413\u041e;\u0418\u0422\u041e\u0413\u041e \u041f\u041e \u0421\u041a\u041b\u0410\u0414\u0423 / \u0422\u041e\u0427\u041a\u0415;\u0412\u0441\u0435 \u0441\u043b\u0443\u0436\u0431\u044b;-;${formatNum(totalGrandIncome)};${formatNum(totalGrandOutflow)};${formatNum(totalGrandStock)}\n"
                // As in Form 8, the leading newline separates the grand total from the last group
                // subtotal with a blank line.
                outputStream.write(totalStr.toByteArray(Charsets.UTF_8))
            }
            return file
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Writes every operation, of any type, in input order, with one row per item. It adds no
     * grouping and no totals, and returns null on any exception.
     */
    fun generateAllOperationsCsv(operations: List<OperationWithItems>): File? {
        val dateStr = fileDateFormat.format(Date())
        val fileName = "Zhurnal_Vse_Operacii_$dateStr.csv"
        val exportDir = File(context.cacheDir, "exports")
        exportDir.mkdirs()
        val file = File(exportDir, fileName)

        try {
            FileOutputStream(file).use { outputStream ->
                outputStream.write(byteArrayOf())
                val metaStr = "\u0416\u0423\u0420\u041d\u0410\u041b \u0412\u0421\u0415\u0425 \u0425\u041e\u0417\u042f\u0419\u0421\u0422\u0412\u0415\u041d\u041d\u042b\u0425 \u041e\u041f\u0415\u0420\u0410\u0426\u0418\u0419 \u041f\u041e\u0414\u0420\u0410\u0417\u0414\u0415\u041b\u0415\u041d\u0418\u042f\n\n"
                outputStream.write(metaStr.toByteArray(Charsets.UTF_8))

                val headerStr = "\u2116;\u0414\u0430\u0442\u0430;\u0422\u0438\u043f \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438;\u041e\u0442\u043a\u0443\u0434\u0430;\u041a\u0443\u0434\u0430;\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u0438\u043c\u0443\u0449\u0435\u0441\u0442\u0432\u0430;\u0415\u0434. \u0438\u0437\u043c.;\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e;\u2116 \u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430;\u0410\u0432\u0442\u043e\u0440 / \u041e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439;\u041f\u0440\u0438\u043c\u0435\u0447\u0430\u043d\u0438\u0435\n"
                outputStream.write(headerStr.toByteArray(Charsets.UTF_8))

                var counter = 1
                operations.forEach { opWithItems ->
                    val dateStr = dateFormat.format(Date(opWithItems.operation.timestamp))
                    val typeStr = opWithItems.operation.type
                    // Missing points are shown as a dash, and the value then goes through csvField
                    // like any other point name.
                    val sourceStr = opWithItems.operation.sourcePointName ?: "-"
                    val targetStr = opWithItems.operation.targetPointName ?: "-"
                    val actStr = opWithItems.operation.actNumber ?: "-"
                    val authorStr = opWithItems.operation.author
                    // The comment is escaped the same way as in generateForm8Csv, then quoted in
                    // the row below.
                    val commentStr = opWithItems.operation.comment.replace(";", ",").replace("\"", "\"\"")

                    opWithItems.items.forEach { item ->
                        val rowStr = "$counter;$dateStr;$typeStr;${csvField(sourceStr)};${csvField(targetStr)};${csvField(item.itemName)};${item.itemUnit};${formatNum(item.quantity)};$actStr;$authorStr;\"$commentStr\"\n"
                        outputStream.write(rowStr.toByteArray(Charsets.UTF_8))
                        counter++
                    }
                }
            }
            return file
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Sends an exported file to another app through the system chooser. The file must lie inside a
     * path that the manifest's FileProvider exposes, which for these exports is the exports folder
     * in the cache directory.
     */
    fun shareFile(file: File) {
        // getUriForFile throws IllegalArgumentException when the file is outside the provider's
        // configured paths. This authority must match the provider declared in the manifest.
        val fileUri: Uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, fileUri)
            // Without this grant the receiving app cannot open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // startActivity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on the
        // launched intent, here the chooser.
        context.startActivity(Intent.createChooser(intent, "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043e\u0442\u0447\u0435\u0442 Excel").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    // A field holding the separator or a quote is quoted, with its quotes doubled
    private fun csvField(value: String): String =
        if (value.contains(';') || value.contains('"')) "\"" + value.replace("\"", "\"\"") + "\"" else value

    /**
     * Prints whole numbers with no decimals and all other values with exactly two decimals, using
     * a dot separator so a semicolon never appears. For example, 12.0 gives "12", 2.5 gives
     * "2.50", and -3.0 gives "-3".
     */
    private fun formatNum(value: Double): String {
        return if (value % 1.0 == 0.0) {
            value.toInt().toString()
        } else {
            String.format(Locale.US, "%.2f", value)
        }
    }
}
