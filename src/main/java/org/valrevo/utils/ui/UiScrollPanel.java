/*
 * Lays out items as a scrolling grid with a fixed column count, grouped into sections with
 * optional headers. Callers supply keys through setKeys or setSections. rebuildGrid turns each key
 * into an item through the factory and places the visible ones in one Table row by row, with
 * spacer rows and padding scaled by the panel height; it also keeps those items in m_items.
 * scrollToItem finds an item by key in m_items and scrolls to it, deferring the request to layout
 * while the table has no height yet.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.valrevo.utils.Utils;

public class UiScrollPanel<K, T extends UiLayout & UiScrollPanel.AbstractScrollItem<K>> extends ScrollPane {

    public interface AbstractScrollItem<K> {
        K getKey();

        UiScaleContainer getContainer();

        boolean isFull();

        boolean isVisible();

        void flash();
    }

    public interface ItemFactory<K, T> {
        T create(K key);
    }

    private final List<T> m_items = new ArrayList<>();
    private final Table m_mainTable;
    private final int m_columns;
    private final Vector2 m_padTopLeft = new Vector2();
    private final Vector2 m_padBottomRight = new Vector2();
    private float m_space = 0;
    private final ItemFactory<K, T> m_factory;

    /**
     * Key and animation flag of a scroll requested before the table had a height; layout applies
     * it and then clears the key.
     */
    private K m_postScrollKey;
    private boolean m_postScrollAnimated;
    private Widget m_imageBg;

    public static class Section<K> {
        private final Actor m_header;
        private final Collection<K> m_keys;

        public Section(Actor header, Collection<K> keys) {
            this.m_header = header;
            this.m_keys = keys;
        }

        public Actor getHeader() {
            return this.m_header;
        }

        public Collection<K> getKeys() {
            return this.m_keys;
        }
    }

    /**
     * Own list of the current sections; setSections replaces its contents, so later edits to the
     * caller's collection do not change the grid.
     */
    private List<Section<K>> sections;

    public UiScrollPanel(int columns, ItemFactory<K, T> factory) {
        super(null);

        m_columns = columns;
        m_factory = factory;
        sections = new ArrayList<>();
        m_mainTable = new Table();
        setActor(m_mainTable);
        setFlickScroll(true);
        // Touches that stay within a 15-pixel square count as taps, so slight finger movement on
        // an item does not start a flick scroll.
        setFlickScrollTapSquareSize(15);
    }

    /**
     * Stored only; the grid is built once this is set and setSections or a size change calls
     * rebuildGrid.
     */
    public void setImageBg(Widget bg) {
        m_imageBg = bg;
    }

    /**
     * Only the y components are read, as fractions of the panel height: 0.05 on a 600-pixel panel
     * gives a 30-pixel spacer.
     */
    public void setPad(Vector2 paddingTopLeft, Vector2 paddingBottomRight) {
        m_padTopLeft.set(paddingTopLeft);
        m_padBottomRight.set(paddingBottomRight);
    }

    public void setSpace(float space) {
        m_space = space;
    }

    public void setKeys(Collection<K> keys) {
        // Same as a single section without a header.
        setSections(Collections.singletonList(new Section<>(null, keys)));
    }

    public void setSections(Collection<Section<K>> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        rebuildGrid();
    }

    private void rebuildGrid() {
        // m_mainTable is null only while the superclass constructor runs, and item sizes are
        // computed against m_imageBg, so without it the rebuild waits for a later setSections or
        // size change.
        if (m_mainTable == null || m_imageBg == null) {
            return;
        }

        // All cells are removed and m_items is cleared, so every item is re-created by the factory
        // on each rebuild.
        m_mainTable.clearChildren();
        m_mainTable.top();

        if (m_padTopLeft.y > 0f) {
            m_mainTable.add().height(m_padTopLeft.y * getHeight());
            m_mainTable.row();
        }

        m_items.clear();
        int row = 0;
        for (Section<K> section: sections) {
            if (row > 0) {
                m_mainTable.row();

                if (m_space > 0f) {
                    m_mainTable.add().height(m_space * getHeight());
                    m_mainTable.row();
                }
            }

            // A header is placed only if it implements Element.SizeInfo, spanning every column at
            // its computed size; any other header is left out.
            if (section.getHeader() != null && section.getHeader() instanceof Element.SizeInfo) {
                Vector2 hbgSize = Utils.calcSize(((Element.SizeInfo) section.getHeader()).getGeometrySize(), m_imageBg);

                m_mainTable.add(section.getHeader())
                        .colspan(m_columns)
                        .height(hbgSize.y)
                        .width(hbgSize.x);
                m_mainTable.row();

                if (m_space > 0f) {
                    m_mainTable.add().height(m_space * getHeight());
                    m_mainTable.row();
                }
            }

            int col = 0;
            Vector2 bgSize = new Vector2(1f, 1f);
            for (K key: section.getKeys()) {
                T act = m_factory.create(key);
                // Items that report themselves invisible get no cell and are not kept in m_items,
                // so scrollToItem cannot find them.
                if (!act.isVisible()) {
                    continue;
                }

                bgSize = Utils.calcSize(act.getImageBg(), m_imageBg);
                m_items.add(act);

                // A full item first closes the current partial row with empty cells sized like
                // itself, then takes a whole row. With 3 columns and keys a, b, F (full), c: a and
                // b fill two cells, one empty cell completes the row, F spans the next row, and c
                // starts a fresh row with col back at 0.
                if (act.isFull()) {
                    // m_columns must be at least 1, since the modulo throws ArithmeticException
                    // for zero.
                    int cl = col % m_columns;
                    if (cl != 0) {
                        for (; cl < m_columns; ++cl) {
                            m_mainTable.add()
                                    .height(bgSize.y)
                                    .width(bgSize.x);
                        }

                        m_mainTable.row();
                        if (m_space > 0f) {
                            m_mainTable.add().height(m_space * getHeight());
                            m_mainTable.row();
                        }
                    }

                    m_mainTable.add(getUiActor(act))
                            .colspan(m_columns)
                            .height(bgSize.y)
                            .width(bgSize.x);
                    m_mainTable.row();
                    col = 0;
                } else {
                    // A new row opens after every m_columns regular items, never before the first
                    // one.
                    if (col % m_columns == 0 && col > 0) {
                        m_mainTable.row();

                        if (m_space > 0f) {
                            m_mainTable.add().height(m_space * getHeight());
                            m_mainTable.row();
                        }
                    }

                    m_mainTable.add(getUiActor(act))
                            .height(bgSize.y)
                            .width(bgSize.x);
                    col += 1;
                }
            }

            // Pads the section's last row with empty cells sized like its last visible item, so
            // the row keeps m_columns cells.
            col = col % m_columns;
            if (col != 0) {
                for (; col < m_columns; ++col) {
                    m_mainTable.add()
                            .height(bgSize.y)
                            .width(bgSize.x);
                }
            }

            row += 1;
        }

        if (m_padBottomRight.y > 0f) {
            m_mainTable.row();
            m_mainTable.add().height(m_padBottomRight.y * getHeight());
            m_mainTable.row();
        }
    }

    @Override
    protected void sizeChanged() {
        // Spacer and padding heights are fractions of the panel height, so the grid is rebuilt
        // whenever the size changes.
        super.sizeChanged();
        rebuildGrid();
    }

    @Override
    public void layout() {
        // A deferred scroll is applied both before and after the superclass layout; only the
        // second call clears the key.
        if (m_postScrollKey != null) {
            scrollToItem(m_postScrollKey, m_postScrollAnimated);
        }

        super.layout();

        if (m_postScrollKey != null) {
            scrollToItem(m_postScrollKey, m_postScrollAnimated);
            m_postScrollKey = null;
        }
    }

    public void scrollToItem(K key, boolean animated) {
        // A table under 1 pixel high has not been laid out, so item positions mean nothing yet and
        // the request is saved for layout.
        if (m_mainTable.getHeight() < 1) {
            m_postScrollKey = key;
            m_postScrollAnimated = animated;
            return;
        }

        for (T act: m_items) {
            if (!act.isVisible()) {
                continue;
            }

            AbstractScrollItem item = act;
            // key must not be null; the first visible item with an equal key wins.
            if (!key.equals(item.getKey())) {
                continue;
            }

            // Actor y counts up from the table's bottom, while scroll y counts down from its top.
            // With table height 2000, item y 500 and item height 200, targetY is 860 and scrollY
            // is 1140, which puts the view's top 0.8 item heights above the item's top.
            float targetY = getUiActor(act).getY() + getUiActor(act).getHeight() * 1.8f;
            item.flash();
            setScrollY(m_mainTable.getHeight() - targetY);

            if (!animated) {
                // Without animation the visible scroll jumps straight to the new position instead
                // of easing towards it.
                updateVisualScroll();
            }

            return;
        }
    }

    /**
     * Returns the actor that actually sits in the table cell: the item's wrapping container when
     * it has one, otherwise the item itself.
     */
    private Actor getUiActor(T act) {
        UiScaleContainer container = ((AbstractScrollItem) act).getContainer();
        if (container == null) {
            return act;
        }
        return container;
    }
}
