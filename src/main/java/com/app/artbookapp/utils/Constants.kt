package com.app.artbookapp.utils

class Constants {

    companion object {

        /**
         * Base URL of the server; ends with "/". Set with -Dartbook.server_url, else the server on
         * this machine.
         */
        val SERVER_URL: String = System.getProperty("artbook.server_url", "http://127.0.0.1:8080/")

        // The server returns absolute picture URLs, so nothing is put in front of them.
        const val IMAGE_URL = ""

        // Sent as the "device" / "device_type" field of login, sign-up and social login.
        const val PREF_DEVICE_TYPE = "android"

        // SharedPreferences keys
        const val PREF_DEVICE_TOKEN = "device_token"
        const val PREF_TOKEN = "token"
        const val PREF_USERDATA = "user_data"
        const val PREF_USERID = "user_id"
        const val PREF_NAME = "name"
        const val PREF_EMAIL = "email"
        const val PREF_PHONE = "phone"
        const val PREF_ADDRESS = "address"
        const val PREF_DOB = "dob"
        const val PREF_COUNTRY = "country"
        const val PREF_PROFILE_PIC = "profile_pic"
        const val PREF_COVER = "cover_img"
        const val PREF_USER_TYPE = "user_type"
        const val PREF_LATITUDE = "latitude"
        const val PREF_LONGITUDE = "longitude"
        const val PREF_GENDER = "gender"
        const val PREF_STATUS = "status"
        const val PREF_CREATED_AT = "created_at"
        const val PREF_UPDATED_AT = "updated_at"
        const val PREF_ROLE = "role"
        const val PREF_ABOUT = "about"
        const val PREF_IS_SOCIAL_LOGIN = "is_social_login"

        // startActivityForResult request codes (203 is taken by CropImage)
        const val REQUEST_FOR_SIGNUP = 101
        const val REQUEST_FOR_ADD_ART = 102
        const val REQUEST_FOR_ART_DETAIL = 103
        const val REQUEST_FOR_MY_ACCOUNT = 104
        const val REQUEST_FOR_NOTIFICATION = 105
        const val REQUEST_FOR_EDIT_PROFILE = 106
        const val REQUEST_FOR_FOLLOWERS = 107
        const val REQUEST_FOR_FOLLOWING = 108
        const val REQUEST_FOR_BLOCKED = 109
        const val REQUEST_FOR_ADD_USERS = 110
        const val REQUEST_FOR_SENT = 111
        const val REQUEST_FOR_RECEIVED = 112
        const val REQUEST_FOR_PROFILE = 113
    }
}
