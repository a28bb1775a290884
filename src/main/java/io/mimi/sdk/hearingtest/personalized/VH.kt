package io.mimi.sdk.hearingtest.personalized

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** An issue card of [TestIssuesAdapter]; the adapter fills it. */
internal class VH(view: View) : RecyclerView.ViewHolder(view)
