/*
 * Pairs an API call number with the text of the exception it raised.
 */
package com.rennero.locationtracker.viewModel

data class ApiError(val apiNo: Int, var exception: String)
