package app.viewmodel;

import T6.Intrinsics;

import androidx.lifecycle.N_2;
import androidx.lifecycle.O_2;
import androidx.lifecycle.P_2;

/**
 * Factory that knows how to create several view models using the given initializer of each view model
 */
public final class InitializerFactory implements O_2.b_2 {
    private final Initializer[] initializers;

    public InitializerFactory(Initializer... initializers) {
        Intrinsics.f(initializers, "initializers");
        // The array is stored as passed; callers must not change it afterwards.
        this.initializers = initializers;
    }

    @Override
    public N_2 a(Class modelClass) {
        return P_2.a(this, modelClass);
    }

    @Override
    public N_2 b(Class modelClass, ExtrasBase extras) {
        Intrinsics.f(modelClass, "modelClass");
        Intrinsics.f(extras, "extras");
        Initializer[] initializerArr = this.initializers;
        N_2 viewModel = null;
        // The last initializer registered for the class wins.
        for (Initializer initializer : initializerArr) {
            if (Intrinsics.a(initializer.getClazz(), modelClass)) {
                Object created = initializer.getInitializer().j(extras);
                // A non-N_2 result becomes null, even if an earlier match had produced a view
                // model.
                viewModel = created instanceof N_2 ? (N_2) created : null;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Reached when no class matches, or when the last match gave null or a non-N_2 result.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
