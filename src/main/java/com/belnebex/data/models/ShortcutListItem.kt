/*
 * Pairs an icon with main and secondary text for one shortcut entry.
 */
package com.belnebex.data.models

import androidx.compose.ui.graphics.vector.ImageVector

data class ShortcutListItem(val icon: ImageVector, val mainText: String, val secondaryText: String)
