/*
 * Keeps a game's graphic, audio and model assets and hands them out by short name. The constructor
 * loads 3D models at once and queues particle effects in a libGDX AssetManager, then registers
 * resource groups by id. loadRes queues a group's atlases, skeletons, textures and sounds, and
 * releaseRes unloads them. Queued assets only become available after waitForLoading returns true
 * or finishLoading is called. The getters map a short name (the file name cut at its first dot,
 * except sounds) to the stored path and fetch it from the manager. Color textures, shaders and
 * fonts are built on first request, cached, and freed in dispose.
 */
package org.valrevo.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ModelLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.UBJsonReader;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.utils.Logger;
import org.valrevo.utils.SkeletonDataLoaderIos;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

/**
 * Ресурсы
 */
public class Resources {

    private static final String TAG = "Resources";

    /**
     * Font cache keyed by a string built from the size bucket, color, markup flag and optional
     * background color, so equal requests share one BitmapFont.
     */
    private final Map<String, Utils.Pair<BitmapFont, Integer>> m_bitmapFont;
    /**
     * Model instances keyed by file name cut at its first dot, filled only in the constructor.
     */
    private final Map<String, ModelInstance> m_modelInstances;
    /**
     * Holds only the 1x1 color textures made by getColorTexture; textures from resource groups
     * live in the asset manager.
     */
    private final Map<String, Texture> m_textures;
    private final Map<String, ShaderProgram> m_shaders;
    private final AssetManager m_assetManager;
    /**
     * This map and the four after it map a short name to the path given to the asset manager; a
     * later path with the same short name overwrites the earlier one, and releaseRes leaves
     * entries in place.
     */
    private final Map<String, String> m_atlasesName;
    private final Map<String, String> m_skeletonName;
    private final Map<String, String> m_texturesName;
    private final Map<String, String> m_particlesName;
    private final Map<String, String> m_soundsName;
    /**
     * Registered groups by id; each group's isLoaded flag is what loadRes and releaseRes check.
     */
    private final Map<Customization.IdRes, ResDescr> m_res;

    private SoundHelper.MusicId[] m_defaultMusic;
    private SoundHelper.MusicId m_defaultMusicAmbient;
    private int m_defaultResIndex;
    private String m_defaultAtlas;
    private String m_defaultUiAtlas;

    public long m_phyTime;
    public long m_phyFps;

    /**
     * построение списка ресурсов для игр
     *
     * @param res ресурсы
     */
    protected Resources(String[] modelDir, ResDescr[] res, String[] particleDir) {
        Logger.log(TAG, "create");

        // With pedantic off, libGDX does not throw when a shader lacks a uniform or attribute
        // being set.
        ShaderProgram.pedantic = false;
        m_bitmapFont = new HashMap<>();
        m_modelInstances = new HashMap<>();
        m_textures = new HashMap<>();
        m_shaders = new HashMap<>();
        m_atlasesName = new HashMap<>();
        m_skeletonName = new HashMap<>();
        m_texturesName = new HashMap<>();
        m_particlesName = new HashMap<>();
        m_soundsName = new HashMap<>();
        m_res = new HashMap<>();

        m_assetManager = new AssetManager();
        // With a listener set, asset load failures are reported here and only logged instead of
        // thrown.
        m_assetManager.setErrorListener(new AssetErrorListener() {
            @Override
            public void error(AssetDescriptor a, Throwable t) {
                Logger.log(TAG, "a=" + a.toString() + " t=" + t.toString());
            }
        });
        Customization.OSType type = Customization.getOsType();

        // Apple platforms use a separate skeleton loader; both resolve paths as internal files.
        if (type == Customization.OSType.Apple) {
            m_assetManager.setLoader(SkeletonData.class, new SkeletonDataLoaderIos(new InternalFileHandleResolver()));
        } else {
            m_assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(new InternalFileHandleResolver()));
        }

        m_defaultMusic = null;
        m_defaultMusicAmbient = null;
        m_defaultResIndex = 0;

        // Models are read at once from binary g3db files, so they are ready when the constructor
        // returns.
        ModelLoader<ModelLoader.ModelParameters> loader = new G3dModelLoader(new UBJsonReader());

        if (modelDir != null) {
            for (String model: modelDir) {
                // Short name example: "models/ship.main.g3db" becomes "ship.main.g3db", then
                // "ship"; a path without '/' gives lastIndexOf -1, so the whole string is kept.
                String name = model.substring(model.lastIndexOf('/') + 1);
                name = name.split("\\.")[0];

                Model m = loader.loadModel(Gdx.files.internal(model));
                m_modelInstances.put(name, new ModelInstance(m));
            }
        }

        if (particleDir != null) {
            for (String particle: particleDir) {
                String name = particle.substring(particle.lastIndexOf('/') + 1);
                name = name.split("\\.")[0];
                m_particlesName.put(name, particle);
                // Particle effects are only queued here; getParticle works once loading has
                // finished.
                m_assetManager.load(particle, ParticleEffect.class);
            }
        }

        // If two groups share an id, the later one replaces the earlier.
        for (ResDescr aRes : res) m_res.put(aRes.idRes, aRes);
    }


    public void setDefaultAtlas(String atlas, String atlasUi, int index, SoundHelper.MusicId[] music, SoundHelper.MusicId ambient) {
        m_defaultAtlas = atlas;
        m_defaultUiAtlas = atlasUi;

        m_defaultResIndex = index;
        m_defaultMusic = music;
        m_defaultMusicAmbient = ambient;
    }

    public SoundHelper.MusicId[] getDefaultMusic() {
        return m_defaultMusic;
    }

    public SoundHelper.MusicId getDefaultMusicAmbient() {
        return m_defaultMusicAmbient;
    }

    public int getDefaultRes() {
        return m_defaultResIndex;
    }


    public void loadRes(Customization.IdRes idRes) {
        // An id never passed to the constructor gives null here and the next line throws.
        ResDescr res = m_res.get(idRes);

        // The flag is set when loading is queued, not when it finishes, so a second call before
        // completion queues nothing.
        if (res.isLoaded) return;
        res.isLoaded = true;

        if (res.atlases != null) {
            for (String atlas : res.atlases) {
                String name = atlas.substring(atlas.lastIndexOf('/') + 1);
                name = name.split("\\.")[0];
                m_atlasesName.put(name, atlas);
                m_assetManager.load(atlas, TextureAtlas.class);
            }
        }

        if (res.skeleton != null) {
            for (Utils.Pair<String, String> aSkeleton : res.skeleton) {
                String name = aSkeleton.fst.substring(aSkeleton.fst.lastIndexOf('/') + 1);
                name = name.split("\\.")[0];
                m_skeletonName.put(name, aSkeleton.fst);
                // The pair's second element becomes the atlas name in the skeleton loader
                // parameter; the first is the skeleton file path.
                SkeletonDataLoader.SkeletonDataParameter params = new SkeletonDataLoader.SkeletonDataParameter(aSkeleton.snd);
                m_assetManager.load(aSkeleton.fst, SkeletonData.class, params);
            }
        }

        if (res.textures != null) {
            for (String texture : res.textures) {
                String name = texture.substring(texture.lastIndexOf('/') + 1);
                name = name.split("\\.")[0];
                m_texturesName.put(name, texture);
                m_assetManager.load(texture, Texture.class);
            }
        }

        if (res.sounds != null) {
            for (String sound : res.sounds) {
                // Unlike other groups, sound keys keep the extension: "music/theme.ogg" is stored
                // as "theme.ogg".
                String name = sound.substring(sound.lastIndexOf('/') + 1);
                m_soundsName.put(name, sound);
                m_assetManager.load(sound, Music.class);
            }
        }
    }

    public void releaseRes(Customization.IdRes idRes) {
        ResDescr res = m_res.get(idRes);

        // This acts only on loaded groups. It unloads atlases, skeletons, textures and sounds,
        // and then the group can be loaded again.
        if (!res.isLoaded) return;
        // Only the isLoaded flag and the manager's assets change; the short names still point to
        // the unloaded paths.
        res.isLoaded = false;

        if (res.atlases != null) {
            for (String atlas : res.atlases) m_assetManager.unload(atlas);
        }

        if (res.skeleton != null) {
            for (Utils.Pair<String, String> aSkeleton : res.skeleton) {
                m_assetManager.unload(aSkeleton.fst);
            }
        }

        if (res.textures != null) {
            for (String texturePath : res.textures) m_assetManager.unload(texturePath);
        }

        if (res.sounds != null) {
            for (String soundPath : res.sounds) m_assetManager.unload(soundPath);
        }
    }

    public boolean waitForLoading() {
        // Works on the queue for about 10 ms and returns true once everything queued is loaded;
        // call it every frame until then.
        return m_assetManager.update(10);
    }

    public float getLoadingProgress() {
        // Fraction of queued assets loaded, from 0 to 1.
        return m_assetManager.getProgress();
    }

    public void finishLoading() {
        // Blocks the calling thread until the whole queue is loaded.
        m_assetManager.finishLoading();
    }

    /**
     * получение текстур
     */
    public Map<String, Texture> getTextures() {
        return m_textures;
    }

    public Texture getColorTexture(Color color) {
        // Color.toString gives the hex rrggbbaa form, so white makes the key "1x1ffffffff", one
        // texture per distinct color.
        String name = "1x1" + color.toString();
        Texture result;

        if (m_textures.containsKey(name)) {
            result =  m_textures.get(name);
        } else {
            Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pm.setColor(color);
            pm.fill();
            result = new Texture(pm);
            m_textures.put(name, result);
            // The pixmap is no longer needed once the texture is created from it; the texture
            // stays cached until dispose.
            pm.dispose();
        }
        return result;
    }

    public Texture getTexture(String name) {
        // The asset must have finished loading, or the manager's get throws.
        return m_assetManager.get(m_texturesName.get(name), Texture.class);
    }

    public Texture setTexture(String name) {
        // Returns the same as getTexture.
        return m_assetManager.get(m_texturesName.get(name), Texture.class);
    }

    /**
     * получение атласов
     */
    public TextureAtlas getAtlas(String name) {
        // A null or empty name falls back to the default atlas set through setDefaultAtlas.
        if (name != null && !name.isEmpty()) {
            return m_assetManager.get(m_atlasesName.get(name), TextureAtlas.class);
        } else {
            return m_assetManager.get(m_atlasesName.get(m_defaultAtlas), TextureAtlas.class);
        }
    }

    public TextureAtlas getAtlasUi() {
        return m_assetManager.get(m_atlasesName.get(m_defaultUiAtlas), TextureAtlas.class);
    }

    /**
     * получение skeleton
     */
    public SkeletonData getSkeleton(String name) {
        return m_assetManager.get(m_skeletonName.get(name), SkeletonData.class);
    }

    /**
     * получение sound
     */
    public Music getSound(String name) {
        if (name == null) {
            return m_assetManager.get(m_soundsName.get(m_defaultAtlas), Music.class);
        } else {
            return m_assetManager.get(m_soundsName.get(name), Music.class);
        }
    }

    /**
     * модель
     * @param name путь модели
     * @return результат
     */
    public ModelInstance getModelInstance(String name) {
        // Derives the key the same way as the constructor, so "models/ship.g3db" and "ship" both
        // give "ship"; each call returns the same shared instance.
        String key = name.substring(name.lastIndexOf('/') + 1).split("\\.")[0];
        return m_modelInstances.get(key);
    }

    public ParticleEffect getParticle(String name) {
        return m_assetManager.get(m_particlesName.get(name), ParticleEffect.class);
    }

    public ParticleEffect getParticleDefault(String name) {
        // The key is the name with the default resource index appended: "explosion" with index 2
        // looks up "explosion2".
        return m_assetManager.get(m_particlesName.get(name + m_defaultResIndex), ParticleEffect.class);
    }

    /**
     * получение шрифта по умолчанию
     */
    private Utils.Pair<BitmapFont, Integer> m_defaultFont;
    public Utils.Pair<BitmapFont, Integer> getCachedFont() {
        if (m_defaultFont == null) {
            // Height 0 falls into the smallest size bucket, 10, in white; the result is also
            // stored in the font map.
            m_defaultFont = getCachedFont(0, Color.WHITE);
        }
        return m_defaultFont;
    }

    /**
     * получение шрифта
     */
    public Utils.Pair<BitmapFont, Integer> getCachedFont(float height) {
        // Without a color, fonts are drawn in light gray.
        return getCachedFont(height, new Color(0.7f, 0.7f, 0.7f, 1));
    }

    public Utils.Pair<BitmapFont, Integer> getCachedFont(float height, Color color) {
        return getCachedFont(height, color, false);
    }

    public ShaderProgram getCachedShader(String fileName) {
        ShaderProgram result = m_shaders.get(fileName);

        if (result == null) {
            // Loads fileName plus ".vsh" and ".fsh"; a shader that fails to compile is logged but
            // still cached, so it is not rebuilt on later calls.
            result = new ShaderProgram(Gdx.files.internal(fileName + ".vsh"), Gdx.files.internal(fileName + ".fsh"));
            if (!result.isCompiled()) {
                Logger.log("Shader", result.getLog());
            }
            m_shaders.put(fileName, result);
        }
        return result;
    }

    public Utils.Pair<BitmapFont, Integer> getCachedFont(float height, Color color, boolean markup) {
        return getCachedFont(height, color, markup, null);
    }


    /**
     * получение шрифта
     */
    public Utils.Pair<BitmapFont, Integer> getCachedFont(float height, Color color, boolean markup, Color bkColor) {
        int size;

        // Maps the height to a fixed font size bucket: 40 and up gives 96, 14 to below 40 gives
        // 40, 10 to below 14 gives 14, and anything lower gives 10; for example height 20 gives
        // size 40.
        if (height >= 40) size = 96;
        else if (height >= 14) size = 40;
        else if (height >= 10) size = 14;
        else size = 10;

        // Example key: height 20, white, no markup, no background gives
        // "font_size_40_col_ffffffff_m_false".
        String name = "font_size_" + size + "_col_" + color + "_m_" + markup + (bkColor != null ? "_cb_" + bkColor : "");
        Utils.Pair<BitmapFont, Integer> result = m_bitmapFont.get(name);

        if (result == null) {
            result = Utils.getFront(size, color, false, bkColor);
            m_bitmapFont.put(name, result);
        }

        // Markup is set on every call; because the key contains the markup flag, each cached font
        // keeps one value.
        result.fst.getData().markupEnabled = markup;
        return result;
    }

    /**
     * освобождение ресурсов
     */
    public void dispose() {
        Logger.log(TAG, "dispose");
        // Cleared because its font is disposed with the font map below.
        m_defaultFont = null;

        for (Utils.Pair<BitmapFont, Integer> font: m_bitmapFont.values()) font.fst.dispose();
        m_bitmapFont.clear();

        for (ShaderProgram shader: m_shaders.values()) shader.dispose();
        m_shaders.clear();

        for (Texture texture: m_textures.values()) texture.dispose();
        m_textures.clear();

        // Each instance owns its model, loaded in the constructor, so the model is disposed
        // through it.
        for (ModelInstance instance: m_modelInstances.values()) instance.model.dispose();
        m_modelInstances.clear();

        // Disposes every asset the manager loaded; the object should not be used afterwards.
        m_assetManager.dispose();
    }

    /**
     * Describes one resource group by id; any of the path arrays may be null, meaning none of that
     * kind.
     */
    public static class ResDescr {
        Customization.IdRes idRes;
        String[] atlases;
        Utils.Pair<String, String>[] skeleton;
        String[] textures;
        String[] sounds;
        boolean isLoaded;

        public ResDescr(Customization.IdRes idRes, String[] atlases, String[] textures) {
            this(idRes, atlases, textures, null);
        }

        public ResDescr(Customization.IdRes idRes, String[] atlases, String[] textures, String[] sounds) {
            this(idRes, atlases, textures, sounds, null);
        }

        public ResDescr(Customization.IdRes idRes, String[] atlases, String[] textures, String[] sounds, Utils.Pair<String, String>[] skeleton) {
            this.idRes = idRes;
            this.atlases = atlases;
            this.skeleton = skeleton;
            this.textures = textures;
            this.sounds = sounds;
            this.isLoaded = false;
        }
    }

    public static class AnimDescr {
        public String collectionName;
        public String atlas;
        public String directory;
        public String name;
        public float scale;

        public AnimDescr(String cName, String atlas, String ext, String name, float scale) {
            this.collectionName = cName;
            this.atlas = atlas;
            this.directory = ext;
            this.name = name;
            this.scale = scale;
            // When no atlas is given, the animation name is used as the atlas name.
            if (atlas == null) this.atlas = name;
        }
    }
}
