/*
 * Pins down which inputs the app's string checks accept and reject, using boundary cases: single
 * letters, names, logins, prices, phone numbers, websites, emails, and password spaces and length.
 * Each assertion joins several calls with && or ||, so a failure names the group of inputs, not
 * the one input that broke it.
 */
package ua.com.dornetra.odrex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.com.dornetra.odrex.utils.resourse.StringValidationExtensionsKt.*;

/** The string checks of StringValidationExtensions.kt, called from Java. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    @Test
    public void lettersNamesAndLogins() {
        assertTrue(isLetter("q") && isLetter("Z"));
        // A single Latin letter passes in either case, while two letters, a Cyrillic letter, a
        // digit and the empty string each fail.
        assertFalse(isLetter("ab") || isLetter("я") || isLetter("1") || isLetter(""));
        assertTrue(isNameValid("O'Neil-Smith"));
        assertFalse(isNameValid("Anna Maria") || isNameValid("Анна") || isNameValid(""));
        assertTrue(isLoginValid("AB 12"));
        assertFalse(isLoginValid("Ab12") || isLoginValid(""));
    }

    @Test
    public void pricesTakeUpToEightDigitsAndTwoDecimals() {
        assertTrue(isPriceValid("12345678.99") && isPriceValid("5") && isPriceValid("0.5"));
        // Each reject marks one bound: three decimals, no digit before the dot, nine integer
        // digits, a trailing dot, and a minus sign.
        assertFalse(isPriceValid("1.999") || isPriceValid(".5") || isPriceValid("123456789") || isPriceValid("5.") || isPriceValid("-5"));
    }

    @Test
    public void phonesWebsitesAndEmails() {
        assertTrue(isPhoneNumberValid("380501112233") && isPhoneNumberValid("+380501112233") && isPhoneNumberValid("123456789012345"));
        // Twelve and fifteen digits pass, with or without a leading plus, while ten and sixteen
        // digits fail, as do a trailing letter and a string of twelve spaces.
        assertFalse(isPhoneNumberValid("0501112233") || isPhoneNumberValid("1234567890123456")
                || isPhoneNumberValid("38050111223a") || isPhoneNumberValid("            "));
        assertTrue(isValidWebsite("https://example.com/clinic") && isValidWebsite("example.com"));
        assertFalse(isValidWebsite("not a site"));
        assertTrue(isEmailValid("anna@example.com"));
        assertFalse(isEmailValid("anna.example.com") || isEmailValid("anna@@example.com") || isEmailValid("          "));
    }

    @Test
    public void passwordSpacesAndLength() {
        assertTrue(hasSpaces("pass word") && hasSpaces("pass\tword"));
        assertFalse(hasSpaces("password"));
        // Seven characters count as too short and eight as enough, so the boundary sits between
        // those two lengths.
        assertTrue(hasNotProperLength("1234567"));
        assertFalse(hasNotProperLength("12345678"));
    }
}
