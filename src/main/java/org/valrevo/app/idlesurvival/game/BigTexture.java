/*
 * Builds one large image from atlas tiles named name-row-column and draws it centred on a point,
 * scale units high with the pixel aspect ratio kept. The constructor probes the atlas for the grid
 * dimensions and loads the tiles. It then sums the pixel heights down the first column and the
 * widths along the first row, and turns each tile's share into a draw size; render walks the rows
 * from the top edge downwards.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import org.valrevo.app.Customization;

public class BigTexture {
    /**
     * The first index is the row, drawn top to bottom, and the second is the column; entries are
     * null where the atlas lacks that region.
     */
    private final TextureRegion[][] m_textures;
    private final Vector2[][] m_sizes;
    private float m_width;
    private float m_height;
    private final Vector2 m_centre;

    public BigTexture(String _atlas, String _name, float _scale) {

        ArrayList<TextureRegion> textures = new ArrayList<>();

        m_width = 0.0f;
        m_height = 0.0f;
        // The count stops at the first missing index, capped at 30: if -1-0 and -2-0 exist but
        // -3-0 does not, sizeX ends at 3.
        int sizeX = 0;
        do {
            sizeX++;
        } while (Customization.getAtlas(_atlas).findRegion(_name + "-" + sizeX + "-0") != null && sizeX < 30);
        int sizeY = 0;
        do {
            sizeY++;
        } while (Customization.getAtlas(_atlas).findRegion(_name + "-0-" + sizeY) != null && sizeY < 30);
        m_textures = new TextureRegion[sizeX][sizeY];
        m_sizes = new Vector2[sizeX][sizeY];
        for (int ix = 0; ix < sizeX; ix++) {
            for (int iy = 0; iy < sizeY; iy++) {
                TextureAtlas.AtlasRegion texture = Customization.getAtlas(_atlas).findRegion(_name + "-" + ix + "-" + iy);
                m_textures[ix][iy] = texture;
            }
        }
        // These are raw pixel totals, not scaled, and are what getWidth and getHeight return.
        for (int ix = 0; ix < sizeX; ix++) {
            m_height += m_textures[ix][0].getRegionHeight();
        }
        for (int iy = 0; iy < sizeY; iy++) {
            m_width += m_textures[0][iy].getRegionWidth();
        }
        // For 2048 by 1024 pixels the factor is 2, so the image is 2 * _scale wide and _scale
        // high, with its centre at (_scale, 0.5 * _scale).
        float factor = m_width / m_height;
        m_centre = new Vector2(0.5f * _scale * factor, 0.5f * _scale);
        for (int ix = 0; ix < sizeX; ix++) {
            for (int iy = 0; iy < sizeY; iy++) {
                // A missing tile borrows its width from row 0 in its column and its height from
                // column 0 in its row, so render still steps past the gap.
                TextureRegion widthRegion = m_textures[ix][iy] != null ? m_textures[ix][iy] : m_textures[0][iy];
                TextureRegion heightRegion = m_textures[ix][iy] != null ? m_textures[ix][iy] : m_textures[ix][0];
                m_sizes[ix][iy] = new Vector2(widthRegion.getRegionWidth() / m_width * _scale * factor,
                        heightRegion.getRegionHeight() / m_height * _scale);
            }
        }
    }

    public void render(Batch _batch, Vector2 _pos) {
        // Starts at the top edge and moves down by each row's height; each row runs from the left
        // edge, and null tiles are skipped while stepX still advances.
        float stepY = m_centre.y;
        for (int iy = 0; iy < m_textures.length; iy++) {
            float stepX = -m_centre.x;
            stepY -= m_sizes[iy][0].y;
            for (int ix = 0; ix < m_textures[0].length; ix++) {
                if (m_textures[iy][ix] != null) {
                    _batch.draw(m_textures[iy][ix],
                            _pos.x + stepX,
                            _pos.y + stepY,
                            m_sizes[iy][ix].x,
                            m_sizes[iy][ix].y
                    );
                }
                stepX += m_sizes[iy][ix].x;
            }
        }

    }

    public float getWidth() {
        return m_width;
    }

    public float getHeight() {
        return m_height;
    }

}
