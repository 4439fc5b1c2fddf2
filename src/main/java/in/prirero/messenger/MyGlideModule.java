/*
 * Glide module that adjusts the builder before Glide starts. It gives the disk-cache and resize
 * executors a throwable handler that discards errors, and sets an external-preferred disk cache
 * and a default-sized LRU memory cache. If that second step throws, it falls back to an internal
 * disk cache of the same byte size.
 */
package in.prirero.messenger;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        try{
            // 1) جلوگیری از کرش threadهای Glide
            GlideExecutor.UncaughtThrowableStrategy strategy = new GlideExecutor.UncaughtThrowableStrategy() {
                @Override
                public void handle(Throwable t) {
                    // ignore
                }
            };

            builder.setDiskCacheExecutor(
                    GlideExecutor.newDiskCacheExecutor(strategy)
            );

            // The resize executor is built with newSourceExecutor, so it shares the source
            // executor's thread settings.
            builder.setResizeExecutor(
                    GlideExecutor.newSourceExecutor(strategy)
            );
        }catch (Exception ignored){}


        try {
            // 2) ترجیح حافظهٔ خارجی، fallback داخلی
            builder.setDiskCache(
                    new ExternalPreferredCacheDiskCacheFactory(
                            context,
                            1392508928L
                    )
            );

            // 3) LRU footprint
            builder.setMemoryCache(
                    new LruResourceCache(new MemorySizeCalculator.Builder(context).build().getMemoryCacheSize())
            );
        }catch (Exception e){
            // Reached only if the external disk cache or memory cache setup threw; the memory
            // cache may then be left at Glide's default.
            try{
                builder.setDiskCache(
                        new InternalCacheDiskCacheFactory(
                                context,
                                1392508928L
                        )
                );

            }catch (Exception ignored){}
        }
    }

    @Override
    public void registerComponents(
            Context context,
            Glide glide,
            Registry registry
    ) {
        // معمولاً رجیستری سفارشی لازم نیست
    }
}
