package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// One application setting: a text value stored under its key
@Entity(tableName = "app_settings")
data class AppSettingsEntity(
    @PrimaryKey val key: String,
    val value: String
)
