package org.valrevo.utils;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;

/**
 * Skeleton data loader that Resources sets for Apple builds; it loads as Spine's own loader does.
 */
public class SkeletonDataLoaderIos extends SkeletonDataLoader {
    public SkeletonDataLoaderIos(FileHandleResolver resolver) {
        super(resolver);
    }
}
