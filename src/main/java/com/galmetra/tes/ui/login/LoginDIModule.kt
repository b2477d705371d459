/*
 * Registers Kodein bindings for login: a single API service created from the container's Retrofit,
 * one repository over it, and a view model kept per activity lifecycle.
 */
package com.galmetra.tes.ui.login

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galmetra.tes.api.LoginApiService
import org.kodein.di.DI
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.scoped
import org.kodein.di.singleton
import retrofit2.Retrofit

private const val LOGIN_DI_MODULE_TAG = "login_di_module_tag"

val loginDIModule = DI.Module(LOGIN_DI_MODULE_TAG) {
    // api
    bind<LoginApiService>() with singleton {
        // The Retrofit instance is resolved only when the service is first needed, so some module
        // in the same container must bind it.
        instance<Retrofit>().create(LoginApiService::class.java)
    }
    // repository
    bind<LoginRepository>() with singleton {
        LoginRepository(instance())
    }
    // viewModel, kept per activity lifecycle
    bind<LoginViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The activity's ViewModelStore keeps the instance, so this factory runs only when no
        // LoginViewModel is stored yet.
        ViewModelProvider(context, object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds LoginViewModel, so the unchecked
            // cast relies on only LoginViewModel being requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LoginViewModel(instance()) as T
        }).get(LoginViewModel::class.java)
    }
}
