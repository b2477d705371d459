/*
 * Wires the personal-center dependencies into Kodein: a Retrofit instance from the container
 * builds MineApiService, one MineRepository wraps it, and two ViewModels take that shared
 * repository. Each ViewModel is cached per activity by Kodein and also stored in that activity's
 * ViewModelStore.
 */
package com.galmetra.tes.ui.mine

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galmetra.tes.api.MineApiService
import com.galmetra.tes.ui.mine.portrait.PortraitManageViewModel
import org.kodein.di.DI
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.scoped
import org.kodein.di.singleton
import retrofit2.Retrofit

private const val MINE_DI_MODULE_TAG = "mine_di_module_tag"

/**
 * Description: 个人中心模块
 */
val mineDIModule = DI.Module(MINE_DI_MODULE_TAG) {
    // Retrofit must be bound in another module of the same container.
    bind<MineApiService>() with singleton { instance<Retrofit>().create(MineApiService::class.java) }
    // instance() infers MineApiService from the constructor parameter type.
    bind<MineRepository>() with singleton { MineRepository(instance()) }
    /**
     * 个人中心ViewModel
     */
    bind<MineViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The repository is resolved only when the factory actually has to build the model
        ViewModelProvider(context, object : ViewModelProvider.Factory {
            // The factory ignores modelClass, which matches because this provider is only asked
            // for MineViewModel.
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MineViewModel(instance<MineRepository>()) as T
        })[MineViewModel::class.java]
    }

    /**
     * 个人肖像管理
     */
    bind<PortraitManageViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // context is the scoping activity, so the model outlives configuration changes.
        ViewModelProvider(context, object : ViewModelProvider.Factory {
            // Shares the MineViewModel's repository singleton.
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                PortraitManageViewModel(instance<MineRepository>()) as T
        })[PortraitManageViewModel::class.java]
    }
}
