// Stand-in for Snap Kit login: the answer of SnapLogin.fetchUserData.
package com.snapchat.kit.sdk.login.models

class UserDataResponse(val data: UserData?)
