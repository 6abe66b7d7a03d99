/*
 * String checks for user input formats; each is independent and shares no state.
 */
package ua.com.dornetra.odrex.utils.resourse

import kotlin.text.Regex
import kotlin.text.isBlank

// Should be English letter
fun String.isLetter(): Boolean = this.matches(Regex("^[a-zA-Z]$"))

fun String.isNameValid(): Boolean = this.matches(Regex("[A-Za-z'-]+"))

/**
 * Only uppercase letters, digits and spaces pass, so "abc" fails.
 */
fun String.isLoginValid(): Boolean = this.matches(Regex("[A-Z0-9 ]+"))

/**
 * Up to eight whole digits and optional one or two decimals: "12.5" passes, "1.234" fails.
 */
fun String.isPriceValid(): Boolean = this.matches(Regex("^\\d{1,8}(\\.\\d{1,2})?$"))

/**
 * Length must be 11 to 15 before Android's phone pattern applies.
 */
fun String.isPhoneNumberValid(): Boolean =
    !this.isBlank() && this.length in 11..15 && android.util.Patterns.PHONE.matcher(this).matches()

fun String.isValidWebsite(): Boolean =
    android.util.Patterns.WEB_URL.matcher(this).matches()

fun String.isEmailValid(): Boolean =
    !this.isBlank() && this.length >= 10 && android.util.Patterns.EMAIL_ADDRESS.matcher(this)
        .matches()

fun String.hasSpaces(): Boolean = this.any { it.isWhitespace() }

/**
 * True means too short: a seven-character string returns true.
 */
fun String.hasNotProperLength(): Boolean = this.length < 8
