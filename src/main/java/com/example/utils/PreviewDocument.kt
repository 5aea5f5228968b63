package com.example.utils

/**
 * A report prepared for on-screen preview: a table of headers and rows with its title block and
 * footer.
 */
data class PreviewDocument(
    val title: String,
    val subtitle: String,
    val metadata: String,
    val dateStr: String,
    val headers: List<String>,
    val rows: List<List<String>>,
    val footerNotes: String
)
