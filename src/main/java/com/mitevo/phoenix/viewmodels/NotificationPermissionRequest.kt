package com.mitevo.phoenix.viewmodels

/**
 * Plain class, so equality is by identity and not by code.
 */
class NotificationPermissionRequest(
    val code: Int,
    val action: Runnable,
)
