/*
 * Renders a list of Task rows in a RecyclerView. Each row shows a title, description, coin reward
 * and icon, plus an action button. The button's background, text and enabled state come from the
 * task's type group, status, code and cooldown. onBindViewHolder fills each recycled ViewHolder:
 * it cancels that holder's earlier countdown, then decides again whether the button belongs to the
 * shared `buttons` set. One ValueAnimator, started from init, scales every button in that set so
 * they pulse. cancelTaskButtonAnimation stops the animator and empties the set, and
 * startTaskButtonAnimation calls it first, so pulsing buttons return only as rows are bound again.
 */
package com.synolix.walkingmoney.modules.home.view

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.TimeSecondCountTimer
import com.synolix.walkingmoney.modules.home.Task

/**
 * Keeps the caller's list and reads it by position on each bind, in the click handler and inside
 * the countdown finish callback.
 */
class TaskAdapter(
    val data: MutableList<Task>
) : RecyclerView.Adapter<TaskAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and row clicks do nothing before then.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Holds the single running pulse animator, replaced each time startTaskButtonAnimation runs.
     */
    private var taskButtonAnimator: ValueAnimator? = null
    /**
     * Holds the buttons that currently pulse. Binding adds or removes each row's button, and
     * because it is a set, re-adding a recycled Button adds no duplicate.
     */
    private var buttons = mutableSetOf<Button>()

    /**
     * These strings are compared with Task.typecode (the three type values) and Task.code (the
     * step and code values) during binding.
     */
    companion object{
        //任务类型
        const val TASK_TYPE_NEW = "XSRW" //新手任务
        const val TASK_TYPE_DAILY = "RCRW" //日常任务
        const val TASK_TYPE_ACTIVITY = "HDRW" //活动任务
        //任务步数
        const val TASK_STEP_2000 = "ZLDD2000B" //2000步
        const val TASK_STEP_6000 = "ZLDD6000B" //6000步
        const val TASK_STEP_10000 = "ZLDD10000B" //10000步
        const val TASK_STEP_20000 = "ZLDD20000B" //20000步
        //任务code
        const val TASK_CODE_TIGER = "LHJ" //老虎机
        const val TASK_CODE_WATCH_VIDEO = "KSPZJB" //看视频
        const val TASK_CODE_WATCH_NOVEL = "KXSZJB" //看小说
        const val TASK_CODE_BIND_PHONE = "BDSJH" //绑定手机号
        const val TASK_CODE_BIND_WX = "BDWXH" //绑定微信号
        const val TASK_CODE_DOWNLOAD = "XZZLLQ" //下载
        const val TASK_CODE_100YUAN = "BYDJS"
        const val TASK_CODE_GAME = "WYXZJB" //玩游戏
        const val TASK_CODE_REACH_GOAL = "DBSJL" //达标赛拿奖励
        const val TASK_CODE_LUCKY_DRAW = "XYDCJ" //幸运大抽奖
        const val TASK_CODE_SHARE_FRIENDS = "FXHYZJB" //分享好友
        const val TASK_CODE_INVITE_INPUT = "SRHYYQM" //输入好友邀请码
        const val TASK_CODE_INVITE = "YQHY" //邀请好友
        const val TASK_CODE_RED_PACKET = "XRHB" //新人红包
    }

    /**
     * Looks up the row views from item_task once per holder. It also keeps the holder's countdown
     * so a later bind can cancel it.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var timeCountTimer: TimeSecondCountTimer? = null
        val taskTitle: TextView = itemView.findViewById(R.id.taskTitle)
        val taskDesc: TextView = itemView.findViewById(R.id.taskDesc)
        val taskIcon: ImageView = itemView.findViewById(R.id.taskIcon)
        val taskCoins: TextView = itemView.findViewById(R.id.taskCoins)
        val coinIcon: ImageView = itemView.findViewById(R.id.coinIcon)
        val button: Button = itemView.findViewById(R.id.button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        )
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are reused for other positions. Without this cancel, an old countdown's finish
        // callback would later rewrite this holder's button text, background and enabled state
        // using the position it was first bound with.
        holder.timeCountTimer?.cancel()
        // Earlier binds of this holder may have disabled it for a cooldown or a done task, so each
        // bind starts from enabled.
        holder.itemView.isEnabled = true

        holder.let { h ->
            //标题
            h.taskTitle.text = data[position].title
            //描述
            h.taskDesc.text = data[position].desc
            //金币
            h.taskCoins.text = "+" + data[position].coins.toString()

            // Known codes replace the task's own title and description with app string resources.
            // Any other code keeps the values set just above.
            when (data[position].code) {
                TASK_CODE_WATCH_VIDEO -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_video)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_video_desc)
                }
                TASK_CODE_WATCH_NOVEL -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_novel)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_novel_desc)
                }
                TASK_CODE_GAME -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_game)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_game_desc)
                }
                TASK_CODE_INVITE_INPUT -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_input_num)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_input_num_desc)
                }
                TASK_STEP_10000 -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.tiger_step_10000)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.tiger_step_10000_desc)
                }
                TASK_STEP_20000 -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.tiger_step_20000)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.tiger_step_20000_desc)
                }
                TASK_CODE_TIGER -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_tiger)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_tiger_desc)
                }
                TASK_CODE_RED_PACKET -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_red)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_red_desc)
                }
                TASK_CODE_INVITE -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_invite)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_invite_desc)
                }
                TASK_CODE_BIND_PHONE -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_bind_phone)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_bind_phone_desc)
                }
                TASK_CODE_BIND_WX -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_bind_wx)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_bind_wx_desc)
                }
                TASK_CODE_100YUAN -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_100yuan)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_100yuan_desc)
                }
                // Uses the same title and description strings as TASK_CODE_TIGER.
                TASK_CODE_REACH_GOAL -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_tiger)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_tiger_desc)
                }
                TASK_CODE_LUCKY_DRAW -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_lucky)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_lucky_desc)
                }
                TASK_CODE_SHARE_FRIENDS -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.task_list_share_friends)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.task_list_share_friends_desc)
                }
                TASK_STEP_2000 -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.tiger_step_2000)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.tiger_step_2000_desc)
                }
                TASK_STEP_6000 -> {
                    h.taskTitle.text = WPApplication.instances.resources.getString(R.string.tiger_step_6000)
                    h.taskDesc.text = WPApplication.instances.resources.getString(R.string.tiger_step_6000_desc)
                }
            }

            // The lambda captures this bind's position, so a click reports the index the row had
            // when it was last bound, together with the row view.
            h.itemView.setOnClickListener {
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(position, h.itemView)
                }
            }
            // The button is removed first and its scale reset, so only rows that qualify below
            // put it back in the pulsing set.
            buttons.remove(h.button)
            h.button.scaleX = 1f
            h.button.scaleY = 1f

            // Only the three type codes are handled. For any other typecode, the button background
            // and the coin visibility stay as the holder's previous bind left them.
            when (data[position].typecode) {
                TASK_TYPE_NEW -> {
                    // Status 1 maps to the activity background, 0 to the finish background, and
                    // anything else to the done background. Status 2 is forced into the done state
                    // again after this block.
                    if (data[position].status == 1) {
                        h.button.setBackgroundResource(R.drawable.ic_task_activity_bg)
                    } else if (data[position].status == 0) {
                        h.button.setBackgroundResource(R.drawable.ic_task_btn_finish_bg)
                    } else {
                        h.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
                    }

                    // The coin amount and icon are hidden when coins is zero or negative.
                    if (data[position].coins > 0) {
                        h.taskCoins.visibility = View.VISIBLE
                        h.coinIcon.visibility = View.VISIBLE
                    } else {
                        h.taskCoins.visibility = View.GONE
                        h.coinIcon.visibility = View.GONE
                    }
                }
                TASK_TYPE_DAILY -> {
                    if (data[position].status == 1) {
                        h.button.setBackgroundResource(R.drawable.ic_task_activity_bg)
                    } else if (data[position].status == 0) {
                        h.button.setBackgroundResource(R.drawable.ic_task_btn_finish_bg)
                    } else {
                        h.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
                    }

                    // Video and share tasks always get the activity background, whatever their
                    // status. They pulse only when no cooldown remains and the task is not done.
                    if ((data[position].code == TASK_CODE_WATCH_VIDEO) || (data[position].code == TASK_CODE_SHARE_FRIENDS)) {
                        h.button.setBackgroundResource(R.drawable.ic_task_activity_bg)
                        if (data[position].intervaltime <= 0 && data[position].status != 2) {
                            buttons.add(h.button)
                        }
                    }
                    // This text survives only when buttonText is non-blank and matches none of the
                    // three known strings. The buttonText step below overwrites it in every other
                    // case.
                    if ((data[position].code == TASK_CODE_WATCH_VIDEO || (data[position].code == TASK_CODE_SHARE_FRIENDS))) {
                        h.button.text = WPApplication.getContext().resources.getString(R.string.task_getnow)
                    }

                    // intervaltime is in seconds and the timer takes milliseconds, so 30 becomes
                    // 30000L. The row stays disabled with the done background until the finish
                    // callback restores the text and, unless the row is done, the background and
                    // clicks.
                    if (data[position].intervaltime > 0) {
                        h.itemView.isEnabled = false
                        h.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
                        // The countdown gets the button and a finish callback, and it is stored on
                        // the holder so the next bind of this holder can cancel it.
                        h.timeCountTimer = TimeSecondCountTimer(
                            data[position].intervaltime * 1000L,
                            41,
                            h.button,
                            "",
                            {
                                // Reads data[position] when the countdown ends, not when it was
                                // created. A buttonText outside these three strings leaves the
                                // button text as it was.
                                when (data[position].buttonText) {
                                    "立即领取" -> h.button.text = WPApplication.getContext().resources.getString(R.string.task_getnow)
                                    "去完成" -> h.button.text = WPApplication.getContext().resources.getString(R.string.task_to_finish)
                                    "已完成" -> h.button.text = WPApplication.getContext().resources.getString(R.string.task_to_finished)
                                }
                                if (data[position].status != 2) {
                                    h.button.setBackgroundResource(R.drawable.ic_task_btn_finish_bg)
                                    h.itemView.isEnabled = true
                                }
                            })
                        // Starts right after creation. Binding continues below while the countdown
                        // runs.
                        h.timeCountTimer?.start()
                    }
                    if (data[position].coins > 0) {
                        h.taskCoins.visibility = View.VISIBLE
                        h.coinIcon.visibility = View.VISIBLE
                    } else {
                        h.taskCoins.visibility = View.GONE
                        h.coinIcon.visibility = View.GONE
                    }
                }
                // Activity tasks always use the activity background and always join the pulsing
                // set, even with status 2. Status 2 still switches the background to done further
                // down.
                TASK_TYPE_ACTIVITY -> {
                    h.button.setBackgroundResource(R.drawable.ic_task_activity_bg)

                    if (data[position].coins > 0) {
                        h.taskCoins.visibility = View.VISIBLE
                        h.coinIcon.visibility = View.VISIBLE
                    } else {
                        h.taskCoins.visibility = View.GONE
                        h.coinIcon.visibility = View.GONE
                    }
                    buttons.add(h.button)
                }
            }

            // Blank or null buttonText shows the to-finish text. The three known strings map to
            // their string resources. Any other value keeps the text set earlier in this bind or
            // left by a previous bind.
            if (data[position].buttonText.isNullOrBlank()) {
                h.button.text = WPApplication.getContext().resources.getString(R.string.task_to_finish)
            } else {
                when (data[position].buttonText) {
                    "立即领取" -> h.button.text = WPApplication.getContext().resources.getString(R.string.task_getnow)
                    "去完成" -> h.button.text = WPApplication.getContext().resources.getString(R.string.task_to_finish)
                    "已完成" -> h.button.text = WPApplication.getContext().resources.getString(R.string.task_to_finished)
                }
            }

            // Runs last, so status 2 overrides every branch above: the row is disabled, the
            // background is done and the text is finished. Because the countdown callback checks
            // status 2, it will not re-enable such a row.
            if (data[position].status == 2) {
                h.itemView.isEnabled = false
                h.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
                h.button.text = WPApplication.getContext().resources.getString(R.string.task_to_finished)
            }

            // Glide ties the request to the ImageView, so this load replaces any earlier request
            // made for the recycled icon.
            Glide.with(h.itemView.context).load(data[position].imageUrl).into(h.taskIcon)
        }
    }

    /**
     * Replaces any earlier listener, so only one receives clicks.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Cancelling first keeps a single animator driving the buttons. It also empties the set, so
     * buttons pulse again only as rows are rebound.
     */
    fun startTaskButtonAnimation() {
        cancelTaskButtonAnimation()
        // The scale goes from 1.0 up to 1.1 over 1200 ms and back down over another 1200 ms, so
        // one full pulse takes 2400 ms. With INFINITE repeats it runs until cancelled.
        taskButtonAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 1200
            addUpdateListener { animation ->
                buttons.forEach {
                    it.scaleX = animation.animatedValue as Float
                    it.scaleY = animation.animatedValue as Float
                }
            }
            start()
        }
    }

    /**
     * Buttons stop at whatever scale the last frame gave them. Clearing the set means a later
     * animator drives only buttons that binding adds back.
     */
    fun cancelTaskButtonAnimation() {
        taskButtonAnimator?.cancel()
        buttons.clear()
    }

    /**
     * The animator starts when the set is still empty. Rows join it as onBindViewHolder adds their
     * buttons.
     */
    init {
        startTaskButtonAnimation()
    }
}
