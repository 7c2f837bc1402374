/*
 * Declares, in one singleton, the typed preference keys the app reads and writes. Each key is a
 * PrefKey built from three parts: a scope taken from PrefScope.Builder, a name string, and, for
 * some keys, a third argument. Four scopes are used here: APP, LOGIN, USER and USER_AND_SCREEN.
 * The section comments split the USER keys into profile, integration-token and ads groups, and
 * split the USER_AND_SCREEN keys into per-feature flags. Each key's value type is either written
 * as an explicit type argument or inferred by the compiler from the third argument, so that
 * literal alone decides the type callers get back. Annotations such as @ShouldNotBeCleared,
 * @PINCodeReset and @DoNotEncrypt are only attached to keys here; every member is a val created
 * once, when the object is first accessed.
 */
package com.edmodo.app.model.pref

/**
 * Because this is a Kotlin object, all call sites naming a member share the same PrefKey instance.
 * A new key needs either a type argument or a third argument, since a PrefKey built with neither
 * gives the compiler nothing to infer its type from.
 */
object SharedPrefKey {

    // To add a new preference
    // 1. PrefScope: categories being used, check documentation in PrefScope file
    // 2. PrefKey: new key value

    /*------------------------------------------------------------------*/
    /* For App */
    @JvmField val APP_INSTANCE_ID                                       = PrefKey<String>(PrefScope.Builder.APP, "app_instance_id")
    @ShouldNotBeCleared
    @JvmField val ENABLE_TOUR                                           = PrefKey(PrefScope.Builder.APP, "enable_tour", true)
    @JvmField val ENABLE_BANNER_AD                                      = PrefKey(PrefScope.Builder.APP, "enable_banner_ad", true)
    /**
     * -1L is a Long literal, so this key is PrefKey<Long>. Writing -1 instead would make it
     * PrefKey<Int> and change the type every reader receives.
     */
    @JvmField val FIREBASE_TRACK_USER_ID                                = PrefKey(PrefScope.Builder.APP, "firebase_track_user_id_2", -1L)
    /**
     * Uses an explicit String type argument and no third argument, the pattern most keys in this
     * object follow.
     */
    @JvmField val LAST_USER_ENV                                         = PrefKey<String>(PrefScope.Builder.APP, "last_user_env")
    @DoNotEncrypt
    @JvmField val EDMODO_ENV                                            = PrefKey<String>(PrefScope.Builder.APP, "edmodo_env")
    @DoNotEncrypt
    @JvmField val EDMODO_ENV_DETAIL                                     = PrefKey<String>(PrefScope.Builder.APP, "edmodo_env_detail")
    @DoNotEncrypt
    @JvmField val STORED_VERSION_CODE                                   = PrefKey<Int>(PrefScope.Builder.APP, "stored_version_code")
    /**
     * Typed Long with no third argument, like the other time-named keys such as FIRST_LAUNCH_TIME
     * and REMINDER_DUE_TIME.
     */
    @JvmField val NEXT_NOTIFICATION_SETTINGS_REPORT_TIME                = PrefKey<Long>(PrefScope.Builder.APP, "next_notification_settings_report_time")
    @JvmField val CHANNEL                                               = PrefKey<String>(PrefScope.Builder.APP, "channel")
    @JvmStatic val LEAK_CANARY_ENABLED                                  = PrefKey<Boolean>(PrefScope.Builder.APP, "leak_canary_enabled")

    // START OF @ShouldNotBeCleared
    @ShouldNotBeCleared
    @JvmField val IS_REMEMBER_ME                                        = PrefKey<Boolean>(PrefScope.Builder.LOGIN, "flag_remember_username")
    @ShouldNotBeCleared
    @JvmField val LAST_INPUT_USERNAME_TAB                               = PrefKey<String>(PrefScope.Builder.LOGIN, "last_input_username_tab")
    /**
     * Several keys have name strings that do not echo their field names; IS_REMEMBER_ME above, for
     * example, uses flag_remember_username. A search for a stored name therefore has to go by the
     * string.
     */
    @ShouldNotBeCleared
    @JvmField val LAST_INPUT_USERNAME                                   = PrefKey<String>(PrefScope.Builder.LOGIN, "last_input_username")
    // END OF @ShouldNotBeCleared
    /*------------------------------------------------------------------*/

    /* For Current User */
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_ID                                       = PrefKey<Long>(PrefScope.Builder.USER, "user_id")
    /**
     * The user type is held as an Int rather than a String, so any mapping of the number to a
     * named type happens outside this object.
     */
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_TYPE                                     = PrefKey<Int>(PrefScope.Builder.USER, "user_type")
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_USERNAME                                 = PrefKey<String>(PrefScope.Builder.USER, "user_username")
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_TITLE                                    = PrefKey<String>(PrefScope.Builder.USER, "user_title")
    @JvmField val CURRENT_USER_FIRST_NAME                               = PrefKey<String>(PrefScope.Builder.USER, "user_first_name")
    @JvmField val CURRENT_USER_LAST_NAME                                = PrefKey<String>(PrefScope.Builder.USER, "user_last_name")
    @JvmField val CURRENT_USER_FORMAL_NAME                              = PrefKey<String>(PrefScope.Builder.USER, "user_formal_name")
    @JvmField val CURRENT_USER_AVATAR_SMALL_URL                         = PrefKey<String>(PrefScope.Builder.USER, "user_avatar_small_url")
    @JvmField val CURRENT_USER_AVATAR_LARGE_URL                         = PrefKey<String>(PrefScope.Builder.USER, "user_avatar_large_url")
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_EMAIL                                    = PrefKey<String>(PrefScope.Builder.USER, "user_email")
    @JvmField val CURRENT_USER_PARENT_EMAIL                             = PrefKey<String>(PrefScope.Builder.USER, "user_parent_email")
    @JvmField val CURRENT_USER_SECONDARY_EMAIL                          = PrefKey<String>(PrefScope.Builder.USER, "user_secondary_email")
    @JvmField val CURRENT_USER_COUNTRY_ID                               = PrefKey<String>(PrefScope.Builder.USER, "user_country_id")

    /**
     * The three email-verified strings drop the user_ prefix their neighbours use, e.g.
     * parent_email_verified rather than user_parent_email_verified.
     */
    @JvmField val CURRENT_USER_IS_PARENT_EMAIL_VERIFIED                 = PrefKey<Boolean>(PrefScope.Builder.USER, "parent_email_verified")
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_IS_EMAIL_VERIFIED                        = PrefKey<Boolean>(PrefScope.Builder.USER, "email_verified")
    @JvmField val CURRENT_USER_IS_SECONDARY_EMAIL_VERIFIED              = PrefKey<Boolean>(PrefScope.Builder.USER, "secondary_email_verified")
    /**
     * Declared Boolean with no third argument, like most flags in this block.
     */
    @JvmField val CURRENT_USER_IS_SYNC_ENABLED                          = PrefKey<Boolean>(PrefScope.Builder.USER, "user_is_sync_enabled")
    @JvmField val CURRENT_USER_TIME_ZONE                                = PrefKey<String>(PrefScope.Builder.USER, "user_time_zone")
    @JvmField val CURRENT_USER_TIME_ZONE_ID                             = PrefKey<String>(PrefScope.Builder.USER, "user_time_zone_id")
    /**
     * Start and end levels are held as Strings, so any ordering between them depends on how the
     * reading code parses them.
     */
    @JvmField val CURRENT_USER_START_LEVEL                              = PrefKey<String>(PrefScope.Builder.USER, "start_level")
    @JvmField val CURRENT_USER_END_LEVEL                                = PrefKey<String>(PrefScope.Builder.USER, "end_level")
    /**
     * Creation time is kept as a String, unlike the launch and prompt times further down, which
     * are Long. It needs parsing before any arithmetic.
     */
    @JvmField val CURRENT_USER_CREATED_AT                               = PrefKey<String>(PrefScope.Builder.USER, "created_at")
    @JvmField val CURRENT_USER_VERIFIED_INSTITUTION_MEMBER              = PrefKey<Boolean>(PrefScope.Builder.USER, "user_verified_institution_member")
    @JvmField val CURRENT_USER_INSTITUTION_TYPE                         = PrefKey<String>(PrefScope.Builder.USER, "user_institution_type")
    /**
     * -1L makes this a PrefKey<Long>. The same -1L literal is used for the enterprise-account ids
     * and the token expiry keys below.
     */
    @JvmField val CURRENT_USER_INSTITUTION_REF_ID                       = PrefKey(PrefScope.Builder.USER, "user_institution_ref_id", -1L)
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_IS_COPPA_VERIFIED                        = PrefKey<Boolean>(PrefScope.Builder.USER, "user_is_coppa_verified")
    @JvmField val CURRENT_USER_IS_ADS_ELIGIBLE                          = PrefKey<Boolean>(PrefScope.Builder.USER, "user_is_ads_eligible")
    /**
     * Typed Set<String>, so a subject given twice collapses to one entry and the element order
     * carries no meaning.
     */
    @JvmField val CURRENT_USER_SUBJECTS                                 = PrefKey<Set<String>>(PrefScope.Builder.USER, "user_subjects")
    @JvmField val CURRENT_USER_LIVE_CLASS                               = PrefKey<Boolean>(PrefScope.Builder.USER, "current_user_live_class")
    /**
     * Having Zoom, having Teams and holding a Zoom licence are three separate Boolean keys, so
     * each can be recorded independently.
     */
    @JvmField val CURRENT_USER_HAS_ZOOM                                 = PrefKey<Boolean>(PrefScope.Builder.USER, "current_user_has_zoom")
    @JvmField val CURRENT_USER_HAS_TEAMS                                = PrefKey<Boolean>(PrefScope.Builder.USER, "current_user_has_teams")
    @JvmField val CURRENT_USER_LICENSED_ZOOM                            = PrefKey<Boolean>(PrefScope.Builder.USER, "current_user_licensed_zoom")
    @JvmField val CURRENT_USER_ANNOUNCEMENT                             = PrefKey<Boolean>(PrefScope.Builder.USER, "current_user_announcement")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_ENTERPRISE_ACCOUNT_PERMISSIONS           = PrefKey<String>(PrefScope.Builder.USER, "current_user_enterprise_account_permission")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_ENTERPRISE_ACCOUNT_CODE                  = PrefKey<String>(PrefScope.Builder.USER, "current_user_enterprise_account_code")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_ENTERPRISE_ACCOUNT_ID                    = PrefKey(PrefScope.Builder.USER, "current_user_enterprise_account_id", -1L)
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_ENTERPRISE_ACCOUNT_NAME                  = PrefKey<String>(PrefScope.Builder.USER, "current_user_enterprise_account_name")
    /**
     * The pending code, id and name mirror the current enterprise code, id and name with the same
     * types and tags. Keeping the two sets aligned keeps their values interchangeable.
     */
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_CODE          = PrefKey<String>(PrefScope.Builder.USER, "current_user_pending_enterprise_account_code")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_ID            = PrefKey(PrefScope.Builder.USER, "current_user_pending_enterprise_account_id", -1L)
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_PENDING_ENTERPRISE_ACCOUNT_NAME          = PrefKey<String>(PrefScope.Builder.USER, "current_user_pending_enterprise_account_name")
    /**
     * The primary phone number is spread over six separate keys: id, number, national format,
     * carrier, country code and verified. Updating a number means writing each of them to keep
     * them consistent.
     */
    @JvmField val CURRENT_USER_PRIMARY_PHONE_NUMBER_ID                  = PrefKey<String>(PrefScope.Builder.USER, "user_primary_phone_number_id")
    @JvmField val CURRENT_USER_PRIMARY_PHONE_NUMBER                     = PrefKey<String>(PrefScope.Builder.USER, "user_primary_phone_number")
    @JvmField val CURRENT_USER_PRIMARY_PHONE_NUMBER_NATIONAL_FORMAT     = PrefKey<String>(PrefScope.Builder.USER, "user_primary_phone_number_national_format")
    @JvmField val CURRENT_USER_PRIMARY_PHONE_NUMBER_CARRIER_NAME        = PrefKey<String>(PrefScope.Builder.USER, "user_primary_phone_number_carrier_name")
    @JvmField val CURRENT_USER_PRIMARY_PHONE_NUMBER_COUNTRY_CODE        = PrefKey<String>(PrefScope.Builder.USER, "user_primary_phone_number_country_code")
    @JvmField val CURRENT_USER_PRIMARY_PHONE_NUMBER_VERIFIED            = PrefKey<Boolean>(PrefScope.Builder.USER, "user_primary_phone_number_verified")

    @ShouldNotBeCleared
    @JvmField val LAST_LOGIN_USERNAME                                   = PrefKey<String>(PrefScope.Builder.USER, "last_login_username")

    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_SCHOOL_ID                                = PrefKey<Long>(PrefScope.Builder.USER, "user_school_id")
    /**
     * The pending school id is Long like CURRENT_USER_SCHOOL_ID, so a pending value can be moved
     * into the current key without conversion.
     */
    @JvmField val CURRENT_USER_PENDING_SCHOOL_ID                        = PrefKey<Long>(PrefScope.Builder.USER, "user_pending_school_id")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_SCHOOL_NAME                              = PrefKey<String>(PrefScope.Builder.USER, "user_school_name")

    @JvmField val CURRENT_USER_PENDING_SCHOOL_NAME                      = PrefKey<String>(PrefScope.Builder.USER, "user_pending_school_name")
    @JvmField val CURRENT_USER_SCHOOL_JOIN_REQUEST_STATUS               = PrefKey<String>(PrefScope.Builder.USER, "school_join_request_status")
    /**
     * The name string enterprise_account_id lacks the current_user_ prefix of
     * CURRENT_USER_ENTERPRISE_ACCOUNT_ID's string. The two keys therefore have distinct names
     * despite similar field names, and this one is a Long with no third argument.
     */
    @JvmField val CURRENT_USER_SCHOOL_ENTERPRISE_ACCOUNT_ID             = PrefKey<Long>(PrefScope.Builder.USER, "enterprise_account_id")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_SCHOOL_CITY                              = PrefKey<String>(PrefScope.Builder.USER, "current_user_school_city")
    @JvmField val CURRENT_USER_SCHOOL_STATE                             = PrefKey<String>(PrefScope.Builder.USER, "current_user_school_state")
    @JvmField val CURRENT_USER_SCHOOL_AVATAR_URL                        = PrefKey<String>(PrefScope.Builder.USER, "user_school_avatar_url")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_VANITY                                   = PrefKey<String>(PrefScope.Builder.USER, "user_vanity")
    /**
     * District id and pending district id are Long, like the school ids. In this district group,
     * only CURRENT_USER_DISTRICT_NAME carries tags.
     */
    @JvmField val CURRENT_USER_DISTRICT_ID                              = PrefKey<Long>(PrefScope.Builder.USER, "user_district_id")
    @JvmField val CURRENT_USER_PENDING_DISTRICT_ID                      = PrefKey<Long>(PrefScope.Builder.USER, "user_pending_district_id")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_DISTRICT_NAME                            = PrefKey<String>(PrefScope.Builder.USER, "user_district_name")
    @JvmField val CURRENT_USER_PENDING_DISTRICT_NAME                    = PrefKey<String>(PrefScope.Builder.USER, "user_pending_district_name")
    @ShouldNotBeCleared
    @JvmField val CURRENT_USER_SCHOOL_NEXT_ACTION                       = PrefKey(PrefScope.Builder.USER, "user_school_next_action", "can_do_nothing")
    @JvmField val CURRENT_USER_DISTRICT_AVATAR_URL                      = PrefKey<String>(PrefScope.Builder.USER, "user_district_avatar_url")
    @JvmField val CURRENT_USER_DISTRICT_CITY                            = PrefKey<String>(PrefScope.Builder.USER, "user_district_city")
    @JvmField val CURRENT_USER_DISTRICT_STATE                           = PrefKey<String>(PrefScope.Builder.USER, "user_district_state")
    /**
     * The parent code and admin-rights values are plain Strings; any structure inside them is
     * handled by the code that reads them.
     */
    @JvmField val CURRENT_USER_PARENT_CODE                              = PrefKey<String>(PrefScope.Builder.USER, "user_parent_code")
    @JvmField val CURRENT_USER_ADMIN_RIGHTS_INSTITUTION                 = PrefKey<String>(PrefScope.Builder.USER, "user_admin_rights_institution")
    @JvmField val CURRENT_USER_LOCATION                                 = PrefKey<String>(PrefScope.Builder.USER, "current_user_location")
    /**
     * Onboarding display is a USER-scope Boolean, while the onboarding flags further down are in
     * the USER_AND_SCREEN scope.
     */
    @JvmField val CURRENT_USER_DISPLAY_ONBOARDING                       = PrefKey<Boolean>(PrefScope.Builder.USER, "current_user_display_onboarding")
    @JvmField val CURRENT_USER_DATE_OF_BIRTH                            = PrefKey<String>(PrefScope.Builder.USER, "current_user_date_of_birth")
    @JvmField val CURRENT_USER_SCHOOL_VERIFICATION_STATUS               = PrefKey<String>(PrefScope.Builder.USER, "current_user_school_verification_status")
    /**
     * USER_COUNTRY lacks the CURRENT_USER_ prefix of its section but sits in the same USER scope.
     * It is a separate key from both CURRENT_USER_COUNTRY_ID and ADS_COUNTRY.
     */
    @JvmField val USER_COUNTRY                                          = PrefKey<String>(PrefScope.Builder.USER, "user_country")
    /*------------------------------------------------------------------*/

    @JvmField val FLAG_FCM_REGISTERED                                   = PrefKey<Boolean>(PrefScope.Builder.USER, "flag_fcm_registered")
    /**
     * Both keys here are in the USER scope even though they sit outside the current-user block.
     */
    @JvmField val ABOVE_13_ADS_SERVICE_ENABLED                          = PrefKey<Boolean>(PrefScope.Builder.USER, "above_13_ads_service_enabled")
    /*------------------------------------------------------------------*/

    @JvmField val SEARCH_KEYWORD                                        = PrefKey<List<String>>(PrefScope.Builder.USER, "search_keyword")

    /*------------------------------------------------------------------*/
    /* For Google Integration */
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val GOOGLE_ACCESS_TOKEN                                   = PrefKey<String>(PrefScope.Builder.USER, "google_access_token")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val GOOGLE_ACCESS_TOKEN_EXPIRES_AT                        = PrefKey(PrefScope.Builder.USER, "google_access_token_expires_at", -1L)
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For Office365 integration */
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val OFFICE_ACCESS_TOKEN                                   = PrefKey<String>(PrefScope.Builder.USER, "office_access_token")
    /**
     * Same shape as the Google pair: a String token and a -1L expiry, so this key is
     * PrefKey<Long>, with matching tags.
     */
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val OFFICE_ACCESS_TOKEN_EXPIRES_AT                        = PrefKey(PrefScope.Builder.USER, "office_access_token_expires_at", -1L)
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For One API */
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val ONE_API_REFRESH_TOKEN                                 = PrefKey<String>(PrefScope.Builder.USER, "one_api_refresh_token")
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val ONE_API_ACCESS_TOKEN                                  = PrefKey<String>(PrefScope.Builder.USER, "one_api_access_token")
    /**
     * -1 is an Int literal, so this key is PrefKey<Int>. ONE_API_ACCESS_TOKEN_UPDATED_AT below
     * uses -1L and is PrefKey<Long>. Values read through the two come back as Int and Long;
     * Kotlin's Long.plus(Int) still lets them be added, e.g. 1000L + 3600 gives the Long 4600.
     */
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val ONE_API_ACCESS_TOKEN_EXPIRES_IN                       = PrefKey(PrefScope.Builder.USER, "one_api_access_token_expires_in", -1)
    /**
     * -1L makes this PrefKey<Long>, matching the Google and Office expiry keys rather than the Int
     * expires-in key above.
     */
    @PINCodeReset
    @ShouldNotBeCleared
    @JvmField val ONE_API_ACCESS_TOKEN_UPDATED_AT                       = PrefKey(PrefScope.Builder.USER, "one_api_access_token_updated_at", -1L)
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For Ads feature */
    @JvmField val AD_UNIT_ID_CLASS_LIST                                 = PrefKey<String>(PrefScope.Builder.USER, "class_list_ad_unit_id")
    /**
     * Each ad unit has its own String key, so adding a placement means adding a key here.
     */
    @JvmField val AD_UNIT_ID_MESSAGES                                   = PrefKey<String>(PrefScope.Builder.USER, "messages_ad_unit_id")
    @JvmField val AD_UNIT_ID_NOTIFICATIONS                              = PrefKey<String>(PrefScope.Builder.USER, "notifications_ad_unit_id")
    @JvmField val AD_UNIT_ID_STREAM                                     = PrefKey<String>(PrefScope.Builder.USER, "stream_ad_unit_id")
    /**
     * This name string uses hyphens and a different pattern from the other ad-unit strings, which
     * end in _ad_unit_id. The field name alone does not show this.
     */
    @JvmField val AD_UNIT_ID_DUE                                        = PrefKey<String>(PrefScope.Builder.USER, "android-parent-due")
    @JvmField val AD_UNIT_ID_STREAM_HEADER                              = PrefKey<String>(PrefScope.Builder.USER, "stream_header_ad_unit_id")
    @JvmField val AD_UNIT_ID_POST_HEADER                                = PrefKey<String>(PrefScope.Builder.USER, "post_header_ad_unit_id")
    @JvmField val AD_UNIT_ID_MORE_HEADER                                = PrefKey<String>(PrefScope.Builder.USER, "more_header_ad_unit_id")
    @JvmField val AD_UNIT_ID_BADGES_TOP                                 = PrefKey<String>(PrefScope.Builder.USER, "badges_top_ad_unit_id")
    @JvmField val AD_UNIT_ID_MEMBERS_TOP                                = PrefKey<String>(PrefScope.Builder.USER, "members_top_ad_unit_id")
    @JvmField val AD_UNIT_ID_PROFILE_TOP                                = PrefKey<String>(PrefScope.Builder.USER, "profile_top_ad_unit_id")

    /**
     * The six ADS_ targeting keys are all Strings, so multi-valued data such as grades or subjects
     * must fit in one String. CURRENT_USER_SUBJECTS, by contrast, is a Set<String>.
     */
    @JvmField val ADS_AUDIENCE_TYPE                                     = PrefKey<String>(PrefScope.Builder.USER, "ads_audience_type")
    @JvmField val ADS_COUNTRY                                           = PrefKey<String>(PrefScope.Builder.USER, "ads_country")
    @JvmField val ADS_GRADES                                            = PrefKey<String>(PrefScope.Builder.USER, "ads_grades")
    @JvmField val ADS_SUBJECTS                                          = PrefKey<String>(PrefScope.Builder.USER, "ads_subjects")
    @JvmField val ADS_DISTRICT                                          = PrefKey<String>(PrefScope.Builder.USER, "ads_district")
    @JvmField val ADS_TIME_OF_DAY                                       = PrefKey<String>(PrefScope.Builder.USER, "ads_time_of_day")
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For Calendar feature */
    @JvmField val CURRENT_USER_CALENDAR_TAB_MODE                        = PrefKey<Int>(PrefScope.Builder.USER_AND_SCREEN, "current_user_calendar_tab_mode")
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For onboarding */
    @ShouldNotBeCleared
    @JvmField val USER_CLASSES_CREATED                                  = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "user_classes_created")
    @JvmField val USER_INTERESTS_SET                                    = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "user_interests_set")
    /**
     * Interests-set and interests-and-location-set are separate flags, so one can be true while
     * the other is false.
     */
    @JvmField val USER_INTERESTS_AND_LOCATION_SET                       = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "user_interests_and_location_set")

    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For Badges */
    @JvmField val UNREAD_NOTIFICATION_COUNT                             = PrefKey<Int>(PrefScope.Builder.USER_AND_SCREEN, "unread_notification_count")
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /*InApp Rater*/
    @JvmField val APP_RATER_ON                                          = PrefKey(PrefScope.Builder.USER_AND_SCREEN, "pref_app_rater_on", true)
    /**
     * APP_RATER_ON above is typed Boolean by inference from true. The launch time, launch count
     * and reminder time are explicit Long, Int and Long keys with no third argument.
     */
    @JvmField val FIRST_LAUNCH_TIME                                     = PrefKey<Long>(PrefScope.Builder.USER_AND_SCREEN, "pref_first_launch_time")
    /**
     * As an Int, the count tops out at 2147483647; a plain increment past that wraps to
     * -2147483648.
     */
    @JvmField val LAUNCH_COUNT                                          = PrefKey<Int>(PrefScope.Builder.USER_AND_SCREEN, "pref_launch_count")
    @JvmField val REMINDER_DUE_TIME                                     = PrefKey<Long>(PrefScope.Builder.USER_AND_SCREEN, "pref_reminder_time")

    /*Parents Online Dashboard*/
    @JvmField val PARENTS_DASHBOARD_TOOLTIP_SHOW                        = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "parents_dashboard_tooltip_show")
    @JvmField val INVITE_OTHER_PARENT_CLICKED                           = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "invite_other_parent_clicked")
    /**
     * The third argument true makes this PrefKey<Boolean> by inference. SHOWING_SETTINGS_INTRO
     * next to it is declared Boolean explicitly with no third argument, so the two intro flags are
     * not set up alike.
     */
    @JvmField val SHOWING_TASK_CREATION_INTRO                           = PrefKey(PrefScope.Builder.USER_AND_SCREEN, "showing_task_creation_intro", true)
    @JvmField val SHOWING_SETTINGS_INTRO                                = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "showing_settings_intro")

    /**
     * There is one first-event flag per meeting service, so Zoom and Teams are tracked
     * independently.
     */
    @JvmField val FIRST_ZOOM_EVENT_CREATED                              = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "first_zoom_event_created")
    @JvmField val FIRST_TEAMS_EVENT_CREATED                             = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "first_teams_event_created")
    /**
     * Recipients are held as a single String in the USER_AND_SCREEN scope, so any list structure
     * must be encoded into and decoded from that String by its users.
     */
    @JvmField val POST_PUBLISH_RECIPIENTS                               = PrefKey<String>(PrefScope.Builder.USER_AND_SCREEN, "post_publish_recipients")

    /**
     * These four onboarding and prompt flags are independent Booleans. Completing one does not set
     * any other.
     */
    @JvmField val FINISH_ONBOARDING_BY_MOBILE_APP                       = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "finish_onboarding_by_mobile_app")
    @JvmField val COMPLETE_FIRST_HOMEPAGE_TOUR                          = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "complete_first_homepage_tour")
    @JvmField val ACCOUNT_CREATED_WITH_SCHOOL_PROMPT_DIALOG             = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "account_created_with_school_prompt_dialog")
    @JvmField val DISCOVER_SOMETHING_NEW_PROMPT_DIALOG                  = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "discover_something_new_prompt_dialog")

    // Invite parent
    @JvmField val INVITE_PARENT_PROMPT_COUNT                            = PrefKey<Int>(PrefScope.Builder.USER_AND_SCREEN, "invite_parent_prompt_count")
    /**
     * The prompt count is an Int and the last prompt time a Long. They are separate keys, so a
     * caller updating both makes two writes.
     */
    @JvmField val INVITE_PARENT_LAST_PROMPT_TIME                        = PrefKey<Long>(PrefScope.Builder.USER_AND_SCREEN, "invite_parent_last_prompt_time")
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For Sketchpad */
    @JvmField val SKETCHPAD_BOTTOM_SHEET_OPTION_SEEN                    = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "sketchpad_bottom_sheet_option_seen")
    /**
     * Bottom-sheet and composer-icon sightings are tracked by two separate flags.
     */
    @JvmField val SKETCHPAD_COMPOSER_ICON_OPTION_SEEN                   = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "sketchpad_composer_icon_option_seen")
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For New Assignment */
    @JvmField val SHOW_TIP_FOR_NEW_ASSIGNMENT_GRADING                   = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "show_tip_for_new_assignment_grading")
    /**
     * Each new-assignment tip and whats-new screen has its own Boolean key, so each can be
     * dismissed on its own.
     */
    @JvmField val SHOW_WHATS_NEW_FOR_NEW_ASSIGNMENT                     = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "show_whats_new_for_new_assignment")
    @JvmField val SHOW_SUBMISSION_WHATS_NEW_FOR_NEW_ASSIGNMENT          = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "show_submission_whats_new_for_new_assignment")
    /*------------------------------------------------------------------*/

    /*------------------------------------------------------------------*/
    /* For Announcement */
    @JvmField val SCHOOL_ANNOUNCEMENT_IS_COLLAPSED                      = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "school_announcement_is_collapsed")
    /**
     * School and district announcements keep separate collapse states.
     */
    @JvmField val DISTRICT_ANNOUNCEMENT_IS_COLLAPSED                    = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "district_announcement_is_collapsed")
    /*------------------------------------------------------------------*/

    @JvmField val NEW_FEATURES_NOT_SEEN                                 = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "new_features_not_seen")

    /**
     * A single USER_AND_SCREEN Boolean, declared without a third argument.
     */
    @JvmField val HAS_SHOW_HELP_CENTER_TOUR                             = PrefKey<Boolean>(PrefScope.Builder.USER_AND_SCREEN, "has_show_help_center_tour")

    /*------------------------------------------------------------------*/
    /* For Parent Phone number */
    @JvmField val CURRENT_USER_PARENT_PHONE                             = PrefKey<String>(PrefScope.Builder.USER,"user_parent_phone", "")
    /**
     * The only key in this object that gives both an explicit type argument and a third argument.
     * It sits in the USER scope, though it follows the USER_AND_SCREEN sections.
     */
    @JvmField val CURRENT_USER_IS_PARENT_PHONE_VERIFIED                 = PrefKey<Boolean>(PrefScope.Builder.USER,"user_parent_phone_is_verified")
    /**
     * The parent phone keys mirror the primary phone keys above: id, national format, carrier
     * name, country code and a verified flag. They are kept as separate String and Boolean keys.
     */
    @JvmField val CURRENT_USER_PARENT_PHONE_ID                          = PrefKey<String>(PrefScope.Builder.USER,"user_parent_phone_id")
    @JvmField val CURRENT_USER_PARENT_PHONE_NATIONAL_FORMAT             = PrefKey<String>(PrefScope.Builder.USER,"user_parent_phone_national_format")
    @JvmField val CURRENT_USER_PARENT_PHONE_CARRIER_NAME                = PrefKey<String>(PrefScope.Builder.USER,"user_parent_phone_carrier_name")
    @JvmField val CURRENT_USER_PARENT_PHONE_COUNTRY_CODE                = PrefKey<String>(PrefScope.Builder.USER,"user_parent_phone_country_code")
    /*------------------------------------------------------------------*/
}
