package com.ts.proxy.framework.tools.phonenumbers.internal;

import com.google.i18n.phonenumbers.Phonemetadata;

/**
 * An API for validating a phone number.
 */
public interface MatcherApi {
  /**
   * Returns whether the given national number (a string containing only decimal digits) matches the
   * national number pattern defined in the given PhoneNumberDesc message.
   */
  boolean matchNationalNumber(CharSequence nationalNumber, Phonemetadata.PhoneNumberDesc numberDesc,
      boolean allowPrefixMatch);
}
