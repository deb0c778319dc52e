/*
 * Turns the device's primary locale into three defaults: the language code stored in GameModel, a
 * list of suggested email domain suffixes and a default telephone zone. Each method reads the
 * locale's language and, where needed, its country from the resource configuration. It checks the
 * language first and looks at the country only inside a third language branch. Any other language
 * gets a final default.
 */
package com.gs.android.base.utils;

import android.content.Context;

import com.gs.android.base.model.CountryCode;
import com.gs.android.base.model.GameModel;

import java.util.ArrayList;
import java.util.List;

public class LanguageUtils {

    //翻译语言
    public static void translateLang(Context context){
        String langcountry = context.getResources().getConfiguration().locale.getCountry();
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        LogUtils.d("LanguageUtils","country:"+langcountry);
        LogUtils.d("LanguageUtils","language:"+lang);
        // Only the third branch looks at the country, and it takes its first option only when the
        // country differs from all three listed values.
        if ("".equals(lang)) {
            GameModel.setLang("");
        } else if ("".equals(lang)) {
            GameModel.setLang("");
        } else if ("".equals(lang)) {
            if (!"".equals(langcountry) && !"".equals(langcountry) && !"".equals(langcountry)) {
                GameModel.setLang("");
            } else {
                GameModel.setLang("");
            }
        } else {
            GameModel.setLang("");
        }
    }

    /**
     * Every call builds a fresh ArrayList, so callers may add to or reorder it without affecting
     * later calls.
     */
    public static List<String> getDefaultEmailList(Context context){
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        if ("".equals(lang)) {
            List<String> defaultList=new ArrayList<String>();
            defaultList.add("@gmail.com");
            defaultList.add("@naver.com");
            defaultList.add("@daum.net");
            defaultList.add("@hanmail.net");
            defaultList.add("");
            defaultList.add("@hotmail.com");
            return defaultList;
        } else if ("".equals(lang)) {
            List<String> defaultList=new ArrayList<String>();
            defaultList.add("");
            defaultList.add("@gmail.com");
            defaultList.add("@icloud.com");
            defaultList.add("@outlook.jp");
            defaultList.add("@outlook.com");
            return defaultList;
        } else {
            List<String> defaultList=new ArrayList<String>();
            defaultList.add("@gmail.com");
            defaultList.add("@hotmail.com");
            defaultList.add("");
            defaultList.add("");
            return defaultList;
        }
    }

    /**
     * Returns a new CountryCode on each call with only country_id and cname set. Any language
     * outside the three branches gets zone id "1", the same id the third branch gives countries
     * outside its list.
     */
    public static CountryCode getDefaultTelZone(Context context){
        String langcountry = context.getResources().getConfiguration().locale.getCountry();
        String lang = context.getResources().getConfiguration().locale.getLanguage();

        if ("".equals(lang)) {
            CountryCode countryCode=new CountryCode();
            countryCode.setCountry_id("82");
            countryCode.setCname("");
            return countryCode;
        } else if ("".equals(lang)) {
            CountryCode countryCode=new CountryCode();
            countryCode.setCountry_id("81");
            countryCode.setCname("");
            return countryCode;
        } else if ("".equals(lang)) {
            // Here a match on any one of the three countries is enough, the reverse of the
            // all-three mismatch test in translateLang.
            if ("".equals(langcountry) || "".equals(langcountry) || "".equals(langcountry)) {
                CountryCode countryCode=new CountryCode();
                countryCode.setCountry_id("886");
                countryCode.setCname("");
                return countryCode;
            } else {
                CountryCode countryCode=new CountryCode();
                countryCode.setCountry_id("1");
                countryCode.setCname("");
                return countryCode;
            }
        } else {
            CountryCode countryCode=new CountryCode();
            countryCode.setCountry_id("1");
            countryCode.setCname("");
            return countryCode;
        }
    }
}
