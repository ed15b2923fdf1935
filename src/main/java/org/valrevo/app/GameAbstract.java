package org.valrevo.app;

/**
 * What ScreenGame drives of a game: Customization.createGame builds it, ScreenGame sizes it, draws
 * it every frame and disposes of it.
 */
public abstract class GameAbstract {
    public abstract void resize(int width, int height);

    public abstract void draw(float deltaTime);

    public abstract void dispose();
}
