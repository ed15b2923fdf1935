/*
 * Button that shows either timer text or a looping named animation in place of its background
 * picture. m_imageAnimation is created only in initTextLabel, which must have run before the
 * constructor starts the animation. setText switches to text mode, and showAnimation switches back
 * to animation mode. For "bed" the animation is started but stays hidden until showAnimation is
 * called.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiButtonMiniGameToilet extends UiTextButton {

    private UiImageAnimation m_imageAnimation;
    private String m_animationName;

    public UiButtonMiniGameToilet(String animationName) {
        super("", "ui_toilet_bed_icon_timer", null, "static_ui", Const.textColor);
        m_animationName = animationName;
        m_imageAnimation.start(m_animationName, true);
        if (!m_animationName.equals("bed"))
            showAnimation();
    }

    @Override
    protected void initTextLabel(Table table, UiLabel label) {
        label.setWrap(false, 0.7f);
        label.setFontAutoSize(true);

        Table table1 = new Table();
        // The label fills the lower part of the button: it is pushed down by 48% of the table
        // height, is 44% tall and is 90% wide.
        table1.add(label).grow().top().height(Value.percentHeight(0.439614f, table)).width(Value.percentWidth(0.900249f, table)).padTop(Value.percentHeight(0.483092f, table));


        m_imageAnimation = new UiImageAnimation("ui_building_icon");
        m_imageAnimation.setScaling(Scaling.fit);
        m_imageAnimation.setAlign(Align.top);
        // The animation is sized as a fraction of the background so that it scales along with the
        // button.
        Vector2 vector2 = Utils.sizeRate(m_imageAnimation, m_imageBg);
        Table table2 = new Table();
        table2.add(m_imageAnimation).grow().width(Utils.CVal.percentWidth(vector2.x, m_imageBg)).height(Utils.CVal.percentHeight(vector2.y, m_imageBg));
        Stack stack = new Stack();
        stack.add(table1);
        stack.add(table2);
        table.add(stack).grow();
    }

    @Override
    public void setText(String value) {
        super.setText(value);
        // Text mode restores the background picture and hides the animation.
        if (!m_imageBg.isVisible()) {
            m_imageBg.setVisible(true);
            m_imageAnimation.setVisible(false);
        }
        if(m_imageAnimation.isVisible()){
            m_imageAnimation.setVisible(false);
        }
    }

    public void showAnimation() {
        //гасит надпись если есть
        //отображает анимацию на фоне вместо скрытой картинки
        m_imageBg.setVisible(false);
        m_imageAnimation.setVisible(true);
        // Calling super.setText skips the override above, which would otherwise show the
        // background again and hide the animation.
        super.setText(null);
    }
}
