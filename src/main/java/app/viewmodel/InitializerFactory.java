package app.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Factory that knows how to create several view models using the given initializer of each view model
 */
public final class InitializerFactory implements ViewModelProvider.Factory {
    private final Initializer[] initializers;

    public InitializerFactory(Initializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        // The array is stored as passed; callers must not change it afterwards.
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return ViewModelProvider.Factory.super.create(modelClass);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        Initializer[] initializerArr = this.initializers;
        ViewModel viewModel = null;
        // The last initializer registered for the class wins.
        for (Initializer initializer : initializerArr) {
            if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
                Object created = initializer.getInitializer().invoke(extras);
                // A non-ViewModel result becomes null, even if an earlier match had produced a view
                // model.
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Reached when no class matches, or when the last match gave null or a non-ViewModel result.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
