/*
 * Base fragment that takes its view from layoutView and defers first-load work to onResume.
 * onViewCreated runs observeData and routes back presses to fBack. The first onResume after each
 * view creation runs lazyInitView then requestData. onDestroyView resets the flag, so a recreated
 * view loads again.
 */
package com.pelsavex.network.wire.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var isFirstLoad = true     //是否第一次加载

    private var mContext: Context? = null

    fun getLayoutView(layout: Int): View {
        // Inflates with no parent, so the layout_ attributes on the XML root are not applied.
        return LayoutInflater.from(requireContext()).inflate(layout, null, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutView()
    }

    override fun onDestroyView() {
        // 重置成第一次加载
        this.isFirstLoad = true
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // 基类拦截，并加入判断，是否是第一次加载，如果是则加载
        if (isFirstLoad) {
            lazyInitView()
            requestData()
            this.isFirstLoad = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeData()

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    abstract fun layoutView(): View

    // Tab 懒加载初始化
    abstract fun lazyInitView()

    abstract fun requestData()

    abstract fun observeData()

    abstract fun fBack()

    /**
     * Created enabled, so it takes every back press while the view exists; it is bound to
     * viewLifecycleOwner, so it is removed when the view is destroyed.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            fBack()
        }
    }

}
