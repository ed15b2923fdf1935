/*
 * Static helpers shared across the app: pixmap rescaling, FreeType font generation, lenient number
 * parsing, short "k"/"m" number text, widget size ratios, and Spine skeleton helpers for event
 * injection, shallow copying and bounds. It also holds small value classes, a millisecond timer,
 * scene2d Value factories and a shader reloader. All sizeRate overloads write into one shared
 * static vector, so each result is overwritten by the next call; calcSize uses it at once.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.IkConstraintData;
import com.esotericsoftware.spine.PathConstraintData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.TransformConstraintData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

public class Utils {

	/**
	 * Scratch vector returned by every sizeRate call; copy it before calling sizeRate again.
	 */
	final static Vector2 tmp = new Vector2();
	
	/**
	 * Returns a pixmap with the source's dimensions and the image scaled and centred in it:
	 * 100x100 at scale 0.8 is drawn 80x80 at (10,10). The source pixmap is disposed here, and the
	 * caller owns the result.
	 */
	public static Pixmap getScaledPixmap(final FileHandle fh, final float a_scale) {
		final Pixmap pixmap1 = new Pixmap(fh);
		final Pixmap pixmap2 = new Pixmap(pixmap1.getWidth(), pixmap1.getHeight(), pixmap1.getFormat());
		int width2 = (int) (pixmap2.getWidth() * a_scale);
		int height2 = (int) (pixmap2.getHeight() * a_scale);
		int x = (pixmap2.getWidth() - width2) / 2;
		int y = (pixmap2.getHeight() - height2) / 2;
		pixmap2.drawPixmap(pixmap1, 0, 0, pixmap1.getWidth(), pixmap1.getHeight(), x, y, width2, height2);
		pixmap1.dispose();
		return pixmap2;
	}
	public static Pixmap getScaledPixmap(final String a_file, final float a_scale) {
		return getScaledPixmap(Gdx.files.internal(a_file), a_scale);
	}

	public static Pair<BitmapFont, Integer> getFront(int fontSize, Color color, boolean bShadow) {
		return getFront(fontSize, color, bShadow, null);
	}
	
	public static Pair<BitmapFont, Integer> getFront(int fontSize, Color color, boolean bShadow, Color colorBorder) {
		// The font file and character set come from TR, and the generator is disposed as soon as
		// the font is built.
		final FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal(TR.getFontFile()));
		final FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		param.magFilter = Texture.TextureFilter.Linear;
		// Size is clamped to 8..96, so a request of 120 yields 96; the clamped size is what the
		// Pair returns.
		param.size = java.lang.Math.min(96, java.lang.Math.max(8, fontSize));
		param.color = color;
		if (bShadow) {
			// The shadow is offset by 10% of the size (size 40 gives 4 px) and uses the text
			// colour at 20% brightness and 75% alpha.
			param.shadowOffsetX = (int)(param.size * 0.1f);
			param.shadowOffsetY = (int)(param.size * 0.1f);
			param.shadowColor = new Color(color.r * 0.2f, color.g * 0.2f, color.b * 0.2f, color.a * 0.75f);
		}
		if (colorBorder != null) {
			// The border width is 8% of the clamped size.
			param.borderWidth = param.size * 0.08f;
			param.borderColor = new Color(colorBorder);
		}
		param.characters = TR.getFontCharacters();
		final BitmapFont fnt = gen.generateFont(param);
		gen.dispose();
		return new Pair<BitmapFont, Integer>(fnt, param.size);
	}

	/**
	 * Unparsable text yields 0 instead of an exception, so 0 can't tell a real zero from bad
	 * input.
	 */
	public static int parseInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException ignored) {
		}
		return i;
	}

	public static long parseLong(String str) {
		long l = 0;
		try {
			l = Long.parseLong(str);
		} catch (NumberFormatException ignored) {
		}
		return l;
	}

	public static float parseFloat(final String str) {
		float f = 0.0f;
		try {
			f = Float.parseFloat(str);
		} catch (NumberFormatException ignored) {
		}
		return f;
	}

	/**
	 * Values under 1000 print as they are. With minDecimals 0 the value is truncated to whole
	 * thousands or millions: 1999 gives "1k" and 2500000 gives "2m".
	 */
	public static String bigIntToStr(final int a, final int minDecimals) {
		String ret;
		int tval = java.lang.Math.abs(a);
		float fval;
		if (tval < 1000) {
			ret = "" + a;
		} else if (minDecimals > 0) {
			if (tval < 1000000) {
				fval = (float) a / 1000.0f;
				String s1 = String.format(Locale.ENGLISH, "%." + minDecimals + "f", fval);
				String s2 = String.format(Locale.ENGLISH, "%s", fval);
				// The shorter of the fixed-decimal and default float forms wins: 1000 with 2
				// decimals gives "1.00" against "1.0", so "1.0k".
				ret = (s1.length() > s2.length() ? s2 : s1) + "k";
			} else {
				fval = (float) a / 1000000.0f;
				String s1 = String.format(Locale.ENGLISH, "%." + minDecimals + "f", fval);
				String s2 = String.format(Locale.ENGLISH, "%s", fval);
				ret = (s1.length() > s2.length() ? s2 : s1) + "m";
			}
		} else {
			// Integer division truncates toward zero and keeps the sign: -1500 gives "-1k".
			ret = tval < 1000000 ? (a / 1000) + "k" : (a / 1000000) + "m";
		}
		return ret;
	}
	
	public static String bigIntToStr(final int a) {
		return bigIntToStr(a, 0);
	}
	
	// возвращает во сколько раз регион a больше региона b
	public static Vector2 sizeRate(final TextureRegion a, final TextureRegion b) {
		// A 200-pixel-wide region against a 100-pixel one gives x = 2.
		tmp.x = a.getRegionWidth() / (float) b.getRegionWidth();
		tmp.y = a.getRegionHeight() / (float) b.getRegionHeight();
		return tmp;
	}
	public static Vector2 sizeRate(final Widget a, final Widget b) {
		tmp.x = a.getPrefWidth() / b.getPrefWidth();
		tmp.y = a.getPrefHeight() / b.getPrefHeight();
		return tmp;
	}
	public static Vector2 sizeRate(final Vector2 a, final Widget b) {
		tmp.x = a.x / b.getPrefWidth();
		tmp.y = a.y / b.getPrefHeight();
		return tmp;
	}
	public static Vector2 calcSize(final Widget a, final Widget b) { // размер а вписывается в размер б и изменяем по размеру б
		return calcSize(a, b, Scaling.fit);
	}
	public static Vector2 calcSize(final Vector2 a, final Widget b) { // размер а вписывается в размер б и изменяем по размеру б
		return calcSize(a, b, Scaling.fit);
	}
	public static Vector2 calcSize(final Widget a, final Widget b, final Scaling scaling) { // размер а вписывается в размер б и изменяем по размеру б
		Vector2 v2 = sizeRate(a, b);
		// b's actual size is scaled by the ratio of the preferred sizes, and a's preferred size is
		// then fitted into that box with the given Scaling.
		return scaling.apply(a.getPrefWidth(), a.getPrefHeight(), b.getWidth() * v2.x, b.getHeight() * v2.y);
	}
	public static Vector2 calcSize(final Vector2 a, final Widget b, final Scaling scaling) { // размер а вписывается в размер б и изменяем по размеру б
		Vector2 v2 = sizeRate(a, b);
		return scaling.apply(a.x, a.y, b.getWidth() * v2.x, b.getHeight() * v2.y);
	}
	
	/**
	 * Makes a new array one element longer; the passed array is left as it was.
	 */
	public static <T> T[] arrAppend(final T[] arr, final T elem) { // аля ArrayUtils.add(..) в apache commons
		final int newLen = arr.length + 1; // динамический array
		final T[] newArr = Arrays.copyOf(arr, newLen);
		newArr[newLen - 1] = elem; // вставить новый val в конец
		return newArr;
	}
	
	/**
	 * Returns null if the file can't be read.
	 */
	public static String readFile(final String file) {
		FileHandle fh = Gdx.files.internal(file);
		try {
			return fh.readString();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static class Pair<Q, W> {
		
		public Q fst;
		public W snd;
		public Pair(Q fst, W snd) {
			this.fst = fst;
			this.snd = snd;
		}
		public Pair() {
			fst = null;
			snd = null;
		}
		/**
		 * Both fields must be non-null here, since toString is called on each.
		 */
		@Override
		public String toString() {
			return fst.toString() + " " + snd.toString();
		}
		
	}
	
	public static class Tuple<A, B, C> {
		
		public A a;
		public B b;
		public C c;
		public Tuple(A a, B b, C c) {
			this.a = a;
			this.b = b;
			this.c = c;
		}
		public Tuple() {
			a = null;
			b = null;
			c = null;
		}
		@Override
		public String toString() {
			return a.toString() + " " + b.toString() + " " + c.toString();
		}
		
	}
	
	/**
	 * Each name is matched against the skeleton's events, and unknown names are created and
	 * registered in skelData. The Float of each pair becomes the event's time on a new
	 * EventTimeline, one frame per pair in list order.
	 */
	public static void addEvent(final ArrayList<Pair<String, Float>> arr, final SkeletonData skelData, final Animation anim) {
		// создать список ивентов с пейлоадами и впихнуть в переданную анимацию
		LinkedList<Pair<EventData, Float>> l_evPay = new LinkedList<Pair<EventData, Float>>();
		for (Pair<String, Float> p : arr) {
			boolean bFound = false;
			for (EventData ev : skelData.getEvents()) {
				if (ev.getName().equals(p.fst)) {
					l_evPay.add(new Pair<EventData, Float>(ev, p.snd));
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				EventData ev = new EventData(p.fst);
				l_evPay.add(new Pair<EventData, Float>(ev, p.snd));
				skelData.getEvents().add(ev);
			}
		}
		Animation.EventTimeline evTimeline = new Animation.EventTimeline(l_evPay.size());
		int evPayIdx = 0;
		for (Pair<EventData, Float> p : l_evPay) {
			evTimeline.setFrame(evPayIdx, new Event(p.snd, p.fst));
			evPayIdx++;
		}
		// проверить что подобная анимация с ивентами не задублирована
		check:
		for (Animation.Timeline timeline : anim.getTimelines()) {
			if (!(timeline instanceof Animation.EventTimeline)) continue;
			Event[] ev1 = ((Animation.EventTimeline)timeline).getEvents();
			Event[] ev2 = evTimeline.getEvents();
			if (ev1.length != ev2.length) continue;
			final int len = ev1.length;
			for (int i = 0; i < len; i++) {
				if (ev1[i].getData() != ev2[i].getData() || ev1[i].getTime() != ev2[i].getTime()) {
					continue check;
				}
			}
			return;
		}
		anim.getTimelines().add(evTimeline);
		anim.setTimelines(anim.getTimelines()); // переустановка таймлайнов, чтобы анимация учла новый
	}
	
	public static String clearTextData(final String text) {
		// Lines starting with "#" are dropped, then all spaces, tabs and newlines are removed: "a
		// = 1\n# x\nb=2" becomes "a=1b=2". A "#" after leading spaces doesn't mark a comment.
		final String [] arr = text.replace("\r\n", "\n").split("\n");
		StringBuilder sb = new StringBuilder();
		for (String s : arr) // убрать коменты в формате строки
			if (!s.startsWith("#"))
				sb.append(s).append("\n");
		// убрать пробелы/табуляции/конец строк
		return sb.toString().replace(" ", "").replace("\t", "").replace("\n", "");
	}
	
	/**
	 * Holds one or two textures released together; tex2 may be null.
	 */
	public static class Res {
		
		public com.badlogic.gdx.graphics.Texture tex1;
		public com.badlogic.gdx.graphics.Texture tex2;
		
		public Res(com.badlogic.gdx.graphics.Texture tex1) {
			this.tex1 = tex1;
			this.tex2 = null;
		}
		
		public Res(com.badlogic.gdx.graphics.Texture tex1, com.badlogic.gdx.graphics.Texture tex2) {
			this.tex1 = tex1;
			this.tex2 = tex2;
		}
		
		public void dispose() {
			if (tex1 != null)
				tex1.dispose();
			if (tex2 != null)
				tex2.dispose();
		}
		
	}
	
	public static class PayItem {
		
		public final String name;
		public final Boolean flagConsume, flagInapp;
		public final double price;
		
		public PayItem(String name, Boolean consume, Boolean inapp, double price) {
			this.name = name;
			this.flagConsume = consume;
			this.flagInapp = inapp;
			this.price = price;
		}
		
	}
	
	/**
	 * Builds a new SkeletonData with the same settings, and its lists hold the same bone, slot,
	 * skin, event, animation and constraint objects. Adding to a list of the copy leaves the
	 * original alone, but changing an Animation it shares, as addEvent does, affects both.
	 */
	public static SkeletonData copySkeletonData(final SkeletonData skelData) {
		
		SkeletonData snd = new SkeletonData();
		
		snd.setFps(skelData.getFps());
		snd.setAudioPath(skelData.getAudioPath());
		snd.setHash(skelData.getHash());
		snd.setDefaultSkin(skelData.getDefaultSkin());
		snd.setHeight(skelData.getHeight());
		snd.setImagesPath(skelData.getImagesPath());
		snd.setName(skelData.getName());
		snd.setVersion(skelData.getVersion());
		snd.setWidth(skelData.getWidth());
		snd.setX(skelData.getX());
		snd.setY(skelData.getY());
		
		for (BoneData b : skelData.getBones()) snd.getBones().add(b);
		for (SlotData slot : skelData.getSlots()) snd.getSlots().add(slot);
		for (Skin skin : skelData.getSkins()) snd.getSkins().add(skin);
		for (EventData ev : skelData.getEvents()) snd.getEvents().add(ev);
		for (Animation anim : skelData.getAnimations()) snd.getAnimations().add(anim);
		for (IkConstraintData c : skelData.getIkConstraints()) snd.getIkConstraints().add(c);
		for (TransformConstraintData c : skelData.getTransformConstraints()) snd.getTransformConstraints().add(c);
		for (PathConstraintData c : skelData.getPathConstraints()) snd.getPathConstraints().add(c);
		
		return snd;
		
	}

	public static Rectangle getSkelRect(final Skeleton skel) {
		final SkeletonData sd = skel.getData();
		final float scx = skel.getScaleX();
		final float scy = skel.getScaleY();
		// The data's bounds are scaled by the skeleton's scale and moved to its position.
		return new Rectangle(skel.getX() + sd.getX() * scx, skel.getY() + sd.getY() * scy, sd.getWidth() * scx, sd.getHeight() * scy);
	}
	
	public static class TimeElapsed {
		private long time;
		public TimeElapsed() {
			time = System.nanoTime();
		}
		/**
		 * Whole milliseconds since creation or the last reset, truncated; show gives the same span
		 * with two decimals.
		 */
		public int elapsed() {
			long timeNext = System.nanoTime();
			long diff = timeNext - time;
			int diffMs = (int)(diff / 1000000);
			return diffMs;
		}
		public void reset() {
			time = System.nanoTime();
		}
		public String show() {
			long timeNext = System.nanoTime();
			long diff = timeNext - time;
			double diffMs = diff / 1000000.0;
			return String.format(Locale.ENGLISH, "%.2f ms", diffMs);
		}
	}
	
	public static class CVal extends Value {
		
		/**
		 * The width is measured lazily at layout time: Image and UiEmptyImage supply their drawn
		 * image width, any other actor its own width.
		 */
		public static Value percentWidth(float percent, Actor actor) {
			if (actor == null) throw new IllegalArgumentException("actor cannot be null.");
			return new Value() {
				public float get(Actor context) {
					return percent * (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Image ?
						((com.badlogic.gdx.scenes.scene2d.ui.Image)actor).getImageWidth() :
						(actor instanceof org.valrevo.utils.ui.UiEmptyImage ? ((org.valrevo.utils.ui.UiEmptyImage)actor).getImageWidth() : actor.getWidth()));
				}
			};
		}
		public static Value percentHeight(float percent, Actor actor) {
			if (actor == null) throw new IllegalArgumentException("actor cannot be null.");
			return new Value() {
				public float get(Actor context) {
					return percent * (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Image ?
						((com.badlogic.gdx.scenes.scene2d.ui.Image)actor).getImageHeight() :
						(actor instanceof org.valrevo.utils.ui.UiEmptyImage ? ((org.valrevo.utils.ui.UiEmptyImage)actor).getImageHeight() : actor.getHeight()));
				}
			};
		}
		
		@Override
		public float get(Actor ctx) {
			return 0;
		}
		
	}
	
	public static class LabelHeight extends Value {
		@Override
		public float get(Actor ctx) {
			// Twice the base label height, i.e. 4.4% of screen height: 44 on a 1000-pixel screen.
			return height() * 2.0f;
		}
		
		public static float height() {
			return Gdx.graphics.getHeight() * 0.022f;
		}
		public static float heightConst(final float a_coefficient) {
			return Gdx.graphics.getHeight() * a_coefficient;
		}
		
	}
	
	public static class DebugShader {
		
		private final String m_shaderName;
		private final TimeElapsed m_time;
		
		public DebugShader(final String a_shaderName) {
			m_shaderName = a_shaderName;
			m_time = new TimeElapsed();
			Logger.get().addIncludeTag("Shader");
		}
		
		/**
		 * At most every 3000 ms it disposes the given shader and reloads "<name>.vsh" and
		 * "<name>.fsh", returning null and logging under "Shader" if compilation fails. Between
		 * reloads the given shader is returned unchanged, so callers must keep the returned value.
		 */
		public ShaderProgram getShader(final ShaderProgram a_shader) {
			if (m_time.elapsed() > 3000) {
				m_time.reset();
				if (a_shader != null) {
					a_shader.dispose();
				}
				ShaderProgram shader = new ShaderProgram(Gdx.files.internal(m_shaderName + ".vsh"), Gdx.files.internal(m_shaderName + ".fsh"));
				if (!shader.isCompiled()) {
					Logger.log("Shader", shader.getLog());
					shader.dispose();
					shader = null;
				}
				return shader;
			}
			return a_shader;
		}
		
	}
	
}
