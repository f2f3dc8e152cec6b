package com.mitevo.phoenix.viewmodels

/** The groups the type list is shown in, in this order. */
enum class TypeGroup { WEBCONFERENCE, INFORMATION, MISC }
