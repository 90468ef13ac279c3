package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.util.Consumer;

/**
 * Loads typefaces from a font provider, caches them by request id and style, and merges concurrent
 * async requests for the same key into one fetch.
 */
abstract class FontLoader {
    private static final ExecutorService fetchExecutor =
            TaskUtils.createThreadPool("fonts-androidx", 10, 10000);
    /** Cache used for fonts that are loaded at runtime. */
    static final LruCache typefaceCache = new LruCache(16);
    /** The callbacks waiting for a reply from a given key. */
    static final SimpleArrayMap pendingRequests = new SimpleArrayMap();
    /** An object to use for synchronization across the threads. */
    static final Object lock = new Object();

    /** Creates a key to use in the typefaceCache. */
    private static String createCacheKey(ApiException request, int style) {
        // For a request id of "x" and style 2 the key is "x-2", so each style of a request gets
        // its own cache entry.
        return request.getId() + "-" + style;
    }

    // Returns 0 on success, otherwise the error code for the font family result.
    private static int getStatusCode(FontProvider.FontFamilyResult familyResult) {
        // Family status 1 maps to -2 and any other nonzero family status to -3. A null or empty
        // font list gives 1.
        int statusCode;
        if (familyResult.getStatusCode() != 0) {
            if (familyResult.getStatusCode() == 1) {
                statusCode = -2;
            } else {
                statusCode = -3;
            }
        } else {
            FontProvider.FontInfo[] fonts = familyResult.getFonts();
            if (fonts == null || fonts.length == 0) {
                statusCode = 1;
            } else {
                statusCode = 0;
                // Only the first font with a nonzero code decides the result. A negative code
                // becomes -3 and a positive code is passed through unchanged.
                for (FontProvider.FontInfo font : fonts) {
                    int resultCode = font.getResultCode();
                    if (resultCode != 0) {
                        if (resultCode < 0) {
                            statusCode = -3;
                        } else {
                            statusCode = resultCode;
                        }
                        break;
                    }
                }
            }
        }
        return statusCode;
    }

    /** A helper class for representing a result from loading a font. */
    static final class TypefaceResult {
        /**
         * The typeface is null whenever resultCode is nonzero.
         */
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        TypefaceResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        /** Return {@code true} if the result was a success, {@code false} otherwise. */
        boolean isSuccess() {
            return resultCode == 0;
        }
    }

    /** Loads a typeface, using the cache when possible. */
    static TypefaceResult loadTypeface(final String cacheKey, final Context context,
                                       final ApiException request, final int style) {
        // Early exit if the value is in the cache.
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        // The cache is looked up with the key the caller passed in, so that key must match the
        // request and style.
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }

        // Early exit if we can't find the font family at all.
        final FontProvider.FontFamilyResult familyResult;
        try {
            familyResult = FontProviderHelper.getFontFamily(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            // -1 means the provider package named by the request was not found.
            return new TypefaceResult(-1);
        }
        int statusCode = getStatusCode(familyResult);
        if (statusCode != 0) {
            return new TypefaceResult(statusCode);
        }

        // family should exist. build the font from the returned result.
        typeface = TypefaceCompat.createFromFontInfo(context, null, familyResult.getFonts(),
                style);
        if (typeface == null) {
            // The provider answered, but no typeface could be built from its fonts.
            return new TypefaceResult(-3);
        }

        // Cache the result and return the loaded typeface.
        typefaceCache.put(cacheKey, typeface);
        return new TypefaceResult(typeface);
    }


    static Typeface getTypefaceAsync(final Context context,
                                     final ApiException request, final int style, Executor executor,
                                     final HandlerFontCallback callback) {
        // First check if we already loaded the value into the cache.
        final String cacheKey = createCacheKey(request, style);
        // On a cache hit the callback runs at once on the calling thread and no fetch is started.
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            callback.deliver(new TypefaceResult(typeface));
            return typeface;
        }

        // Reply that hands the result to the callback, reporting a missing result as an error.
        final Consumer reply = new Consumer() {
            @Override
            public void accept(Object o) {
                deliver((TypefaceResult) o);
            }

            public void deliver(final TypefaceResult result) {
                // A null result becomes -3, so the callback always gets a TypefaceResult.
                callback.deliver(result == null ? new TypefaceResult(-3) : result);
            }
        };

        // Check and see if there is already a request in progress and if so add our callbacks to
        // the pending list and exit.
        synchronized (lock) {
            // Under the lock, only the first caller for a key starts a fetch. Later callers append
            // their reply and return null.
            ArrayList<Consumer> pendingReplies = (ArrayList<Consumer>) pendingRequests.get(cacheKey);
            if (pendingReplies != null) {
                pendingReplies.add(reply);
                return null;
            }

            // No existing pending list, so create it and add the original callbacks in.
            pendingReplies = new ArrayList<>();
            pendingReplies.add(reply);
            // The list is registered before the fetch starts, so callers that arrive during the
            // fetch join it instead of starting another.
            pendingRequests.put(cacheKey, pendingReplies);
        }

        // Kickoff a loader for this font.
        Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            public TypefaceResult call() {
                try {
                    return loadTypeface(cacheKey, context, request, style);
                } catch (Throwable t) {
                    return new TypefaceResult(-3);
                }
            }
        };

        // Run the work on the passed in executor, or on the shared fetch executor if none was given.
        if (executor == null) {
            // The shared pool has at most one thread, so fetches that use it run one at a time.
            executor = fetchExecutor;
        }

        TaskUtils.executeAsync(executor, fetcher, new Consumer() {
            @Override
            public void accept(Object o) {
                deliver((TypefaceResult) o);
            }

            public void deliver(TypefaceResult result) {
                int index;
                ArrayList<Consumer> replies;
                // Pull out the current list of replies and remove the pending request
                // so that any new calls to create again to this font will start from scratch.
                synchronized (lock) {
                    // The key is removed before the replies run, so a later request starts a new
                    // fetch. The replies themselves run outside the lock.
                    replies = (ArrayList<Consumer>) pendingRequests.get(cacheKey);
                    if (replies == null) {
                        // No replies are pending for this key.
                        return;
                    }
                    pendingRequests.remove(cacheKey);
                }

                // Process the replies and alert whoever else was requesting this resource.
                int size = replies.size();
                for (index = 0; index < size; ++index) {
                    ((Consumer) replies.get(index)).accept(result);
                }
            }
        });

        return null;
    }

    /**
     * Blocks the caller. A timeout of -1 loads on the calling thread; otherwise it waits at most
     * timeout milliseconds on the shared pool. This path is not registered in pendingRequests.
     */
    static Typeface getTypefaceSync(Context context,
                                    final ApiException request, final HandlerFontCallback callback, final int style,
                                    final int timeout) {
        final String cacheKey = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            callback.deliver(new TypefaceResult(typeface));
            return typeface;
        }
        if (timeout == -1) {
            // Load on the calling thread.
            TypefaceResult result = loadTypeface(cacheKey, context, request, style);
            callback.deliver(result);
            return result.typeface;
        }
        Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            public TypefaceResult call() {
                return loadTypeface(cacheKey, context, request, style);
            }
        };

        try {
            // On timeout the task is not cancelled. It keeps running and can still fill the cache.
            TypefaceResult result = (TypefaceResult) TaskUtils.awaitResult(fetchExecutor, fetcher, timeout);
            callback.deliver(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // A timeout arrives here as InterruptedException, so both a timeout and a real
            // interrupt report -3.
            callback.deliver(new TypefaceResult(-3));
            return null;
        }
    }
}
