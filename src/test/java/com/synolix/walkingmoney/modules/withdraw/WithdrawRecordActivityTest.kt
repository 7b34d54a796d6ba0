/*
 * Robolectric tests of the withdrawal history screen against canned answers. One checks that each
 * served record becomes a row with its amount, time and status text. The other checks that an
 * empty list shows the no-record text and image and hides the list.
 */
package com.synolix.walkingmoney.modules.withdraw

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.answeringServer
import com.synolix.walkingmoney.texts
import com.synolix.walkingmoney.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WithdrawRecordActivityTest {

    @Test
    fun listsTheHistory() {
        // Records are shown in the served order. Status pass reads 提现成功 and init reads 审核中, and
        // the cash string follows 微信提现+ as sent, so 0.3 stays 0.3.
        val server = answeringServer("""{"code":0,"data":[
            {"createdatetime":"2026-12-01 10:00:00","cash":"10","status":"pass"},
            {"createdatetime":"2026-12-02 11:00:00","cash":"0.3","status":"init"}]}""")
        val activity = Robolectric.buildActivity(WithdrawRecordActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows appear only after the answer is handled, so this waits for both.
        waitFor { list.childCount == 2 }
        assertEquals("/withdraw/history", server.takeRequest().path)
        assertEquals(listOf("微信提现+10", "2026-12-01 10:00:00", "提现成功"), texts(list.getChildAt(0)))
        assertEquals(listOf("微信提现+0.3", "2026-12-02 11:00:00", "审核中"), texts(list.getChildAt(1)))
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.noRecordTextView).visibility)
        server.shutdown()
    }

    @Test
    fun showsTheEmptyStateWithoutRecords() {
        val server = answeringServer("""{"code":0,"data":[]}""")
        val activity = Robolectric.buildActivity(WithdrawRecordActivity::class.java).setup().get()
        // Waits on the visibility, because the empty state is set only once the answer is handled.
        waitFor { activity.findViewById<TextView>(R.id.noRecordTextView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noRecordImageView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recyclerView).visibility)
        server.shutdown()
    }
}
