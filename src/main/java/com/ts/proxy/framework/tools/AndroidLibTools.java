/*
 * A single static check: it turns a numeric calling code into a region code, then asks
 * libphonenumber whether the parsed number is valid for that region.
 */
package com.ts.proxy.framework.tools;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Phone number checks on libphonenumber.
 */
public class AndroidLibTools {

    /**
     * Whether number (international form, e.g. "+8613800000000") is a valid phone number. The
     * calling code (e.g. "86") gives the region used when the number has no leading '+'.
     */
    public static boolean isPhoneNumberValid(String number, String callingCode) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // A calling code that is not a plain number, such as "+86", throws
            // NumberFormatException and gives false. An unknown code gives the library's unknown
            // region, and then only numbers starting with '+' can be parsed.
            String region = util.getRegionCodeForCountryCode(Integer.parseInt(callingCode));
            return util.isValidNumber(util.parse(number, region));
        } catch (NumberParseException | NumberFormatException e) {
            return false;
        }
    }
}
