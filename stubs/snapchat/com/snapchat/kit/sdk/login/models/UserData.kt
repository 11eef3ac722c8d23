// Stand-in for Snap Kit login: the "data" of a UserDataResponse.
package com.snapchat.kit.sdk.login.models

class UserData(val me: MeData?)
