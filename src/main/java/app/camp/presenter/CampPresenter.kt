package app.camp.presenter

import android.view.View
import app.offerwall.CampListener

/** The carousel's presenter; detail pages open from its [view]'s context. */
class CampPresenter(val view: View) : CampListener
