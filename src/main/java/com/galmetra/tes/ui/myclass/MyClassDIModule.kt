/*
 * Kodein module wiring the MyClass feature: the API service is built from a Retrofit instance
 * bound elsewhere in the container, the repository wraps that service, and MyClassViewModel is
 * supplied per Fragment or per AppCompatActivity lifecycle. Each view model comes from
 * ViewModelProvider with a factory that injects the shared repository.
 */
package com.galmetra.tes.ui.myclass

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galmetra.tes.api.MyClassApiService
import org.kodein.di.DI
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.scoped
import org.kodein.di.singleton
import retrofit2.Retrofit

private const val MY_CLASS_DI_MODULE_TAG = "my_class_di_module_tag"
val myClassDIModule: DI.Module = DI.Module(MY_CLASS_DI_MODULE_TAG) {
    // Singleton binding, so the Retrofit proxy is created once, on first request, and then reused.
    bind<MyClassApiService>() with singleton {
        return@singleton instance<Retrofit>().create(MyClassApiService::class.java)
    }

    bind<MyClassRepository>() with singleton {
        return@singleton MyClassRepository(instance<MyClassApiService>())
    }

    // One view model per fragment lifecycle
    bind<MyClassViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // Here context is the scoped Fragment, so its ViewModelStore returns an existing
        // MyClassViewModel and the factory runs only when none is stored yet.
        return@singleton ViewModelProvider(
            context, object : ViewModelProvider.Factory {
                override fun <U : ViewModel> create(modelClass: Class<U>): U {
                    // The factory ignores modelClass; the cast holds because the provider is only
                    // asked for MyClassViewModel::class.java.
                    return MyClassViewModel(instance<MyClassRepository>()) as U
                }
            }
        )[MyClassViewModel::class.java]
    }

    // One view model per activity lifecycle
    bind<MyClassViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // Same construction keyed to the activity's store, so all requests made with that activity
        // as context share one view model.
        return@singleton ViewModelProvider(
            context, object : ViewModelProvider.Factory {
                override fun <U : ViewModel> create(modelClass: Class<U>): U {
                    return MyClassViewModel(instance<MyClassRepository>()) as U
                }
            }
        )[MyClassViewModel::class.java]
    }

}
