// Stand-in for JD Kepler (com.kepler.jd): extra parameters for a JD page (none are set by the app).
package com.kepler.jd.sdk.bean

class KeplerAttachParameter
