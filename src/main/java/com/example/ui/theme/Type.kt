package com.example.ui.theme

import androidx.compose.material3.Typography

// Material 3 default text styles
val Typography = Typography()
