package com.app.artbookapp.activities

import android.view.View
import android.widget.LinearLayout
import com.app.artbookapp.R
import com.app.artbookapp.uc.UserTextView
import kotlin.jvm.internal.Ref

/**
 * Shares its Ref holders with the other role listeners, so the row clicked last decides both the
 * highlight and selectedRole.
 */
internal class SocialArtistClickListener(private val loginActivity: LoginActivity, private val llSocialArtist: Ref.ObjectRef<*>, private val llSocialArtlover: Ref.ObjectRef<*>, private val llSocialBoth: Ref.ObjectRef<*>, private val txtSocialArtist: Ref.ObjectRef<*>, private val txtSocialArtlover: Ref.ObjectRef<*>, private val txtSocialBoth: Ref.ObjectRef<*>, private val selectedRole: Ref.IntRef) : View.OnClickListener {


    /**
     * Fills the artist row with white text and outlines the other two; each cast throws if a Ref
     * holds another view type.
     */
    override fun onClick(view: View) {
        (this.llSocialArtist.element as LinearLayout).setBackgroundResource(R.drawable.rounded_fill_blue)
        (this.llSocialArtlover.element as LinearLayout).setBackgroundResource(R.drawable.rounded_border_blue)
        (this.llSocialBoth.element as LinearLayout).setBackgroundResource(R.drawable.rounded_border_blue)
        (this.txtSocialArtist.element as UserTextView).setTextColor(this.loginActivity.getResources().getColor(R.color.white))
        (this.txtSocialArtlover.element as UserTextView).setTextColor(this.loginActivity.getResources().getColor(R.color.colorPrimary))
        (this.txtSocialBoth.element as UserTextView).setTextColor(this.loginActivity.getResources().getColor(R.color.colorPrimary))
        // The artist row writes 2; the artlover listener writes 3 into the same IntRef.
        this.selectedRole.element = 2
    }
}
