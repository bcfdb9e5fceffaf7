/*
 * Normalizes a version name and code into the codebase, in-production, user-agent-comment and
 * distribution strings. The constructor calls parse once, which strips a leading "v" or "V". It
 * then picks a pre-release strategy when the name contains "beta" or "alpha" (case-insensitive),
 * and a production strategy otherwise. Every public getter delegates to that single strategy
 * object, so the strings stay fixed after construction. The production strategy also splits off a
 * "with SU" suffix and places it differently in each form.
 */
package com.garbelix.sdk;

import android.text.TextUtils;

import com.garbelix.wrapper.util.LogUtils;

import java.util.Locale;

/**
 * Parses a version name and code into the forms used by the SDK.
 * Distribution version usually differs with codebase version.
 */
public class GPCVersion {
    private static final String TAG = "GPCVersion";
    protected String versionName;
    protected int versionCode;
    /**
     * Assigned once in parse, which both constructors run, so it is set before any getter can be
     * called.
     */
    private VersionStruct versionNameStruct;

    public GPCVersion() {
        // With the built-in name and code, parse strips the "v" to give "2.15.1-beta.2.0" and
        // chooses the pre-release form, so the codebase name is "2.15.1-beta.2.0+51".
        this.versionName = "v2.15.1-beta.2.0";
        this.versionCode = 51;
        parse();
    }

    public GPCVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        parse();
    }

    private void parse(){
        LogUtils.d(TAG, "Origin:" + this.versionName);
        // A null name throws NullPointerException here. Only one leading letter is removed, so
        // "vv1" becomes "v1".
        if(this.versionName.toLowerCase(Locale.US).startsWith("v")){
            this.versionName = this.versionName.substring(1);
        }

        // This is a substring match anywhere in the lower-cased name, so "1.0-Beta" counts as
        // pre-release.
        if(this.versionName.toLowerCase(Locale.US).contains("beta") || this.versionName.toLowerCase(Locale.US).contains("alpha")){
            LogUtils.d(TAG, "PreRelease");
            this.versionNameStruct = new PreReleaseVersion(this.versionName,  this.versionCode);
        }else{
            LogUtils.d(TAG, "ProductionRelease");
            this.versionNameStruct = new ProductionVersion(this.versionName, this.versionCode);
        }

        LogUtils.d(TAG, "Codebase:" + this.versionNameStruct.getCodebaseVersionName());
        LogUtils.d(TAG, "InProduction:" + this.versionNameStruct.getInProductionVersionName());
        LogUtils.d(TAG, "UserAgentComment:" + this.versionNameStruct.getUserAgentCommentVersionName());
        LogUtils.d(TAG, "Distribution:" + this.versionNameStruct.getDistributionVersionName());
    }

    public String getGeneralName(){
        return getInProductionVersionName();
    }

    public String getCodebaseVersionName(){
        return this.versionNameStruct.getCodebaseVersionName();
    }

    public String getInProductionVersionName() {
        return this.versionNameStruct.getInProductionVersionName();
    }

    public String getInProductionVersionNameWithV() {
        return "v" + this.versionNameStruct.getInProductionVersionName();
    }

    public String getUserAgentCommentVersionName() {
        return this.versionNameStruct.getUserAgentCommentVersionName();
    }

    public String getDistributionVersionName() {
        return this.versionNameStruct.getDistributionVersionName();
    }

    // It is used on production version
    private static class ProductionVersion extends VersionStruct{
        private static final String withSuTag = "with SU";
        private static final String withSuUnderscoreTag = "_with_SU";
        private static final String spacedWithSuTag = " " + withSuTag;

        private String baseVersionName;
        private String suSuffix;

        public ProductionVersion(String versionName, int versionCode) {
            super(versionName, versionCode);
            //Compatible with underscore form: v2_6_1_with_SU
            if(this.versionName.contains(this.withSuUnderscoreTag)) {
                // Rewrites the underscore form into the spaced form so the split below handles a
                // single spelling: "2.6.1_with_SU" becomes "2.6.1 with SU".
                this.versionName = this.versionName.replace(this.withSuUnderscoreTag, this.spacedWithSuTag);
            }

            if(this.versionName.contains(this.spacedWithSuTag)) {
                // With "2.6.1 with SU" and code 7, the base is "2.6.1" and the suffix is "with SU"
                // plus any text after the tag.
                this.baseVersionName = this.versionName.split(this.spacedWithSuTag, -1)[0];
                this.suSuffix = this.withSuTag + this.versionName.split(this.spacedWithSuTag, -1)[1];
            } else if(this.versionName.contains(this.withSuTag)){
                // Handles a tag with no leading space. "2.6.1with SU" gives base "2.6.1" and
                // suffix "with SU".
                this.baseVersionName = this.versionName.split(this.withSuTag, -1)[0];
                this.suSuffix = this.withSuTag + this.versionName.split(this.withSuTag, -1)[1];
            } else{
                this.baseVersionName = this.versionName;
                // An empty suffix is what each getter tests to choose the shorter format without a
                // suffix.
                this.suSuffix = "";
            }
        }

        @Override
        public String getCodebaseVersionName() {
            if(TextUtils.isEmpty(this.suSuffix)) {
                // With base "2.6.1" and code 7 this gives "2.6.1+7", or "2.6.1+7 with SU" when a
                // suffix exists.
                return String.format(Locale.US, "%s+%d",this.baseVersionName, this.versionCode);
            }else{
                return String.format(Locale.US, "%s+%d %s",this.baseVersionName, this.versionCode, this.suSuffix);
            }
        }

        @Override
        public String getInProductionVersionName() {
            if(TextUtils.isEmpty(this.suSuffix)) {
                return String.format(Locale.US, "%s.%d",this.baseVersionName, this.versionCode);
            }else{
                return String.format(Locale.US, "%s.%d %s",this.baseVersionName, this.versionCode, this.suSuffix);
            }
        }

        @Override
        public String getUserAgentCommentVersionName() {
            if(TextUtils.isEmpty(this.suSuffix)) {
                return String.format(Locale.US, "%s+%d",this.baseVersionName, this.versionCode);
            }else{
                // The suffix goes in parentheses here, as in "2.6.1+7 (with SU)".
                return String.format(Locale.US, "%s+%d (%s)",this.baseVersionName, this.versionCode, this.suSuffix);
            }
        }

        @Override
        public String getDistributionVersionName() {
            // Returns the name after the underscore rewrite, so an input of "2.6.1_with_SU" yields
            // "2.6.1 with SU".
            return this.versionName;
        }
    }

    // It is used on pre-release version.
    // e.g alpha or beta
    private static class PreReleaseVersion extends VersionStruct{
        /**
         * All three derived forms share this format, so "2.0-alpha" with code 3 gives
         * "2.0-alpha+3" for each of them.
         */
        private static String FORMAT = "%s+%d";
        public PreReleaseVersion(String versionName, int versionCode) {
            super(versionName, versionCode);
        }

        @Override
        public String getCodebaseVersionName() {
            return String.format(Locale.US, FORMAT, this.versionName, this.versionCode);
        }

        @Override
        public String getInProductionVersionName() {
            return String.format(Locale.US, FORMAT, this.versionName, this.versionCode);
        }

        @Override
        public String getUserAgentCommentVersionName() {
            return String.format(Locale.US, FORMAT, this.versionName, this.versionCode);
        }

        @Override
        public String getDistributionVersionName() {
            // Returns the name exactly as parse left it, with no code appended.
            return this.versionName;
        }
    }

    /**
     * Holds the name and code for a strategy. Subclasses may rewrite versionName in their own
     * constructor after super returns.
     */
    private static abstract class VersionStruct{
        protected String versionName;
        protected int versionCode;

        public VersionStruct(String versionName, int versionCode){
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public abstract String getCodebaseVersionName();
        public abstract String getInProductionVersionName();
        public abstract String getUserAgentCommentVersionName();
        public abstract String getDistributionVersionName();
    }
}
