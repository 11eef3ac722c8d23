// Stand-in for the Facebook SDK: the answer to a GraphRequest.
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject?)
