// Stand-in for Snap Kit login: the signed-in user, as the grant's redirect named them.
package com.snapchat.kit.sdk.login.models

class MeData(val displayName: String?, val externalId: String?)
