package com.app.artbookapp.activities

import android.view.View
import android.widget.LinearLayout
import com.app.artbookapp.R
import com.app.artbookapp.uc.UserTextView
import kotlin.jvm.internal.Ref

/**
 * Same shared Ref holders as the artist listener, so only one row stays filled at a time.
 */
internal class SocialArtloverClickListener(private val loginActivity: LoginActivity, private val llSocialArtist: Ref.ObjectRef<*>, private val llSocialArtlover: Ref.ObjectRef<*>, private val llSocialBoth: Ref.ObjectRef<*>, private val txtSocialArtist: Ref.ObjectRef<*>, private val txtSocialArtlover: Ref.ObjectRef<*>, private val txtSocialBoth: Ref.ObjectRef<*>, private val selectedRole: Ref.IntRef) : View.OnClickListener {

    /**
     * Fills the artlover row with white text and outlines the other two in colorPrimary.
     */
    override fun onClick(view: View) {
        (this.llSocialArtist.element as LinearLayout).setBackgroundResource(R.drawable.rounded_border_blue)
        (this.llSocialArtlover.element as LinearLayout).setBackgroundResource(R.drawable.rounded_fill_blue)
        (this.llSocialBoth.element as LinearLayout).setBackgroundResource(R.drawable.rounded_border_blue)
        (this.txtSocialArtist.element as UserTextView).setTextColor(this.loginActivity.getResources().getColor(R.color.colorPrimary))
        (this.txtSocialArtlover.element as UserTextView).setTextColor(this.loginActivity.getResources().getColor(R.color.white))
        (this.txtSocialBoth.element as UserTextView).setTextColor(this.loginActivity.getResources().getColor(R.color.colorPrimary))
        // The artlover row writes 3; the artist listener writes 2 into the same IntRef.
        this.selectedRole.element = 3
    }
}
