package com.mitevo.phoenix.viewmodels

/**
 * Plain class, so equality is by identity and not by reason.
 */
class NotificationPermissionRequest(
    val reason: Int,
    val action: Runnable,
)
