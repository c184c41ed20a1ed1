/*
 * Chooses and stores the SDK's display language. setSdkActivityLanguage resolves a code, maps it
 * to a Locale, applies that Locale to the context's resources, and saves a normalized code under
 * preference file "language", key "sdklanguage". getSdkLanguage reads that code back, or the
 * device language if none is saved. getLanguage reduces it to one of cn, tw, th, vi, ja or en.
 * Preferences are read and written through WDSdk's current activity.
 */
package com.ts.proxy.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.openapi.WDSdk;

import java.util.Locale;

/**
 * 进行语言的选择，多语言
 */

public class LanguageUtil {
    /**
     * 获取手机本地语言
     */
    public static String getLocalLanguage(){
        String language = Locale.getDefault().getLanguage();// zh-CN 返回 zh  //en-US 返回 en
        return language ;
    }

    /**
     * 获取手机本地的国家
     */
    public static String getLocalCountry(){
        String country = Locale.getDefault().getCountry();// zh-CN 返回 CN //en-US 返回 US
        return country ;
    }


    /**
     * 设置当前activity的语言
     * @param mLanguage 语言代码
     */
    public static void setSdkActivityLanguage(Context ctx, String mLanguage){
        // When the config forbids changes, nothing is applied or saved.
        if(TsProxyConfig.isLanguageModifiable() ){
            String mLanguageTmp = mLanguage;
            // "default" means the saved code, or the device language if nothing is saved yet.
            if(mLanguage.equals("default")){
                mLanguageTmp = getSdkLanguage();
            }
            // An empty code falls back to the device country, such as "CN" or "US", which the
            // upper-case cases below accept.
            if ( mLanguageTmp != null  && mLanguageTmp.equals("")){
                mLanguageTmp = getLocalCountry();
            }

            Resources resources = ctx.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // English is preset, and every case that is not listed ends as English too.
            config.locale = Locale.ENGLISH;
            // Matching is case-sensitive, and the saved value is normalized. For example, "HK"
            // gives Locale.TAIWAN and saves "tw", "JP" saves "ja", and "fr" or any unknown code
            // gives English and saves "en". Only "th" and "ko" keep their own code.
            switch (mLanguageTmp) {         //默认使用英文
                case "CN":
                case "cn":
                case "ZH":
                case "zh":
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    mLanguageTmp = "cn";
                    break;
                case "TW":
                case "tw":
                case "HK":
                case "hk":
                    config.locale = Locale.TAIWAN;
                    mLanguageTmp = "tw";
                    break;
                case "th":
                    config.locale = new Locale(mLanguageTmp);
                    break;
                case "ko":
                    config.locale = new Locale(mLanguageTmp);
                    break;
                case "JP":
                case "ja":
                    config.locale = Locale.JAPANESE;
                    mLanguageTmp = "ja";
                    break;
                case "en":
                case "af":
                case "cs":
                case "da":
                case "de":
                case "el":
                case "fr":
                case "hu":
                case "id":
                case "in":
                case "it":
                case "ms":
                case "nb":
                case "nl":
                case "pl":
                case "pt":
                case "ru":
                case "sv":
                case "tr":
                case "vi":
                case "ar":
                case "bn":
                case "es-rES":
                case "fi":
                case "gu":
                case "hi":
                case "hr":
                case "kn":
                case "ml":
                case "mr":
                case "pa":
                case "sk":
                case "ta":
                case "te":
                case "pt-rPT":
                case "tl":
                default:
                    config.locale = Locale.ENGLISH;
                    mLanguageTmp = "en";
                    break;
            }
            // This changes the Configuration object taken from this context's resources in place,
            // then pushes it back with the display metrics.
            resources.updateConfiguration(config, dm);
            // The code is saved through WDSdk's activity, not through ctx, so the next "default"
            // call picks it up.
            SharePreferencesHelper.getInstance().setCommonPreferences(WDSdk.getInstance().getActivity(),Context.MODE_PRIVATE,"language","sdklanguage", mLanguageTmp);
        }
    }

    /**
     * 获取sdk当前语言
     * @return 语言id
     */
    public static String getSdkLanguage(){
        // An empty string marks that no code is saved.
        String id = SharePreferencesHelper.getInstance().getCommonPreferences(WDSdk.getInstance().getActivity(),Context.MODE_PRIVATE,"language","sdklanguage", "");
        if ( id.equals("")){
            id = getLocalLanguage();
        }
        return id ;
    }

    /**
     * 设置当前语言
     * @param language 语言代码
     */
    public static void setSdkLanguage(String language){
        // With no current SDK activity, the call does nothing.
        if( WDSdk.getInstance().getActivity() != null){
            setSdkActivityLanguage( WDSdk.getInstance().getActivity(), language);
        }
    }

    /**
     * 获取sdk当前语言对应的语言代码
     * @return 语言
     */
    public static String getLanguage(){
        String mLanguage = getSdkLanguage();
        // For example, a saved "ko" falls to default and gives "en". "vi" can only come from the
        // device-language fallback, because setSdkActivityLanguage saves it as "en".
        switch (mLanguage){
            case "CN":
            case "cn":
            case "ZH":
            case "zh":
                mLanguage = "cn";
                return mLanguage;
            case "TW":
            case "tw":
            case "HK":
            case "hk":
                mLanguage = "tw";
                return mLanguage;

            case "th":
                mLanguage  ="th";
                return mLanguage;
            case "vi":
                mLanguage = "vi";
                return  mLanguage;
            case "ja":
                mLanguage = "ja";
                return mLanguage;
            default:
                mLanguage = "en";
        }
        return mLanguage;

    }

}
