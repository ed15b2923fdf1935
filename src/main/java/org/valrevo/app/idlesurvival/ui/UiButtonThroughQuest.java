/*
 * A text button that shows an icon to the left of its label, with the two laid over each other in
 * a Stack. setIcon only works after initTextLabel has run, because that is where the image is
 * created.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiButtonThroughQuest extends UiTextButton
{

    private Image m_imageIcon;

    public UiButtonThroughQuest()
    {
        super("", "ui_task_bg", null, "static_ui", Const.textColor);
    }

    public void setIcon(Drawable drawable)
    {
        m_imageIcon.setDrawable(drawable);
    }

    @Override
    protected void initTextLabel(Table root, UiLabel textLabel)
    {
        m_imageIcon = new Image();
        m_imageIcon.setScaling(Scaling.fit);
        Table imageContainer = new Table();
        // The icon starts 5% of the container width from the left and is 21% wide, so it ends at
        // 26%; the label's 28% left pad below leaves a 2% gap.
        imageContainer.add(m_imageIcon).expand().fillY().left().padLeft(Value.percentWidth(0.05f, imageContainer))
            .width(Value.percentWidth(0.21f, imageContainer)).height(Value.percentHeight(0.99f, imageContainer));
        textLabel.setWrap(false, 0.25f);
        textLabel.setFontAutoSize(true);
        Table textContainer = new Table();
        textContainer.add(textLabel).grow().padLeft(Value.percentWidth(0.28f, textContainer));
        Stack stack = new Stack();
        stack.add(imageContainer);
        stack.add(textContainer);
        // Padding and size are fractions of the background image, so the content keeps its place
        // inside the background as the button resizes.
        root.add(stack).grow().top().left().padLeft(Utils.CVal.percentWidth(0.0356389f, m_imageBg))
            .padTop(Utils.CVal.percentHeight(0.2f, m_imageBg)).width(Utils.CVal.percentWidth(0.856389f, m_imageBg))
            .height(Utils.CVal.percentHeight(0.710769f, m_imageBg));
    }

}
