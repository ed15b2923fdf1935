/*
 * Builds a window reporting what happened while the game was offline. setContent creates up to two
 * panels: a building panel when objType is non-null and a resource panel when the list is
 * non-empty. It picks the window height from the panel count and the offer flag, rebuilds the
 * content and shows the window. initContent stacks the panels and, when the offer flag is set,
 * adds a note with the offline time limit in minutes and a button that reports an
 * EOfflineRevenueWindow click. unlimRevenue stores a flag in Const.UnitInfo.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowOfflineRevenue extends UiWindows2 {

    public void setContent(Const.ObjType objType, boolean objLevelUp,
                           int objLevel, ArrayList<Const.Resource> resArray, boolean flagOffer){
        // widgets becomes 1 only when both panels exist. With an offer, two panels give 2286 and
        // one or none give 1737; without an offer they give 1737 or 1065. resArray must be
        // non-null, since isEmpty is called on it.
        int widgets = 0;
        if(objType != null && !resArray.isEmpty()) widgets = 1;
        // Both panels are cleared first, so a panel from an earlier call is not shown again.
        m_widget1 = null;
        m_widget2 = null;
        if(objType != null) m_widget1 = new BuildingWidget(objType, objLevelUp, objLevel);
        if(!resArray.isEmpty()) m_widget2 = new ResourceWidget(resArray);
        m_flagOffer = flagOffer;
        int totalHeight;
        if(m_flagOffer) {
            totalHeight = widgets == 0 ? 1737 : 2286;
        }else{
            totalHeight = widgets == 0 ? 1065 : 1737;
        }
        createContent(totalHeight, TR.get(Customization.TRKey.StrOfflineRevenueTitle));
        show();
        m_labelTitle.setFontAutoSize(false);
        m_labelTitle.setWrap(false, 0.35f);
    }

    @Override
    protected void initContent(Table table, Widget parentWidget) {
        Image backgroundTemplate = new Image(Customization.getAtlas("static_ui").findRegion("ui_build_bg"));
        backgroundTemplate.setScaling(Scaling.fit);
        // Both panels use the same background-template size, so they line up in one column.
        Vector2 vec = Utils.sizeRate(backgroundTemplate, parentWidget);
        if(m_widget1 != null) {
            table.add(m_widget1).grow().width(Utils.CVal.percentWidth(vec.x, parentWidget)).height(Utils.CVal.percentHeight(vec.y, parentWidget));
        }
        if(m_widget2 != null) {
            // The row break comes before the resource panel, so it always sits below the building
            // panel when both exist.
            table.row();
            table.add(m_widget2).grow().width(Utils.CVal.percentWidth(vec.x, parentWidget)).height(Utils.CVal.percentHeight(vec.y, parentWidget));
        }
        if(m_flagOffer){
            final UiShopButton button = new UiShopButton(TR.get(Customization.TRKey.StrRemove), Const.textTitleColor, UiShopButton.Type.Text);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    m_callback.action(Customization.IdElement.EOfflineRevenueWindow, Element.EventType.Click, new Variant(), new Variant());
                }
            });
            Vector2 vec2 = Utils.sizeRate(button.getImageBg(), parentWidget);
            table.row();
            String infoForm = TR.get(Customization.TRKey.StrOfflineRevenue4);
            // Integer division treats the limit as seconds and truncates: 7200 gives 120, 90 gives
            // 1. Locale.ENGLISH keeps the number's digits independent of the device locale.
            int maxTimeMin = Const.OfflineRevenueMaxTime / 60;
            String info = String.format(Locale.ENGLISH, infoForm, maxTimeMin);
            UiLabel label = new UiLabel(info, Const.textColor);
            label.setWrap(true, 0.17f);
            // The note is 85% of the window width and 1.3 times the button's height.
            table.add(label).grow().width(Utils.CVal.percentWidth(0.85f, parentWidget)).height(Utils.CVal.percentHeight(vec2.y * 1.3f, parentWidget));
            table.row();
            table.add(button).grow().width(Utils.CVal.percentWidth(vec2.x, parentWidget)).height(Utils.CVal.percentHeight(vec2.y, parentWidget));
        }
    }

    /**
     * Persists the flag under KeyUnlimitedOfflineRevenue; this class never reads it.
     */
    public void unlimRevenue(){
        Const.UnitInfo.putBoolean("KeyUnlimitedOfflineRevenue", true);
    }

    /**
     * Panel with the object's icon on the left and two text lines on the right. Horizontally it is
     * a 3.3% spacer, a 30% icon, a spacer, a 60% text column and a spacer, all fractions of the
     * background template.
     */
    private static class BuildingWidget extends Stack{
        public BuildingWidget(Const.ObjType objType, boolean objLevelUp, int objLevel){
            Image backgroundTemplate = new Image(Customization.getAtlas("static_ui").findRegion("ui_build_bg"));
            backgroundTemplate.setScaling(Scaling.fit);
            Image image = new Image(Customization.getAtlas("static_ui").findRegion(Const.objToIcon(objType)));
            image.setScaling(Scaling.fit);
            // The first line's text depends on whether the object levelled up while offline.
            String builInfo = objLevelUp ? TR.get(Customization.TRKey.StrOfflineRevenue2) : TR.get(Customization.TRKey.StrOfflineRevenue1);
            final UiLabel label = new UiLabel(builInfo, Const.textColor);
            label.setWrap(true, 0.21f);
            label.setFontAutoSize(true);
            label.setAlignment(Align.left);
            // The second line holds the object's name, a fixed run of spaces, and the localized
            // word for level followed by the number.
            final UiLabel labelLevel = new UiLabel(Const.objToStr(objType) + "     " + TR.get(Customization.TRKey.StrLevel) + " " + objLevel, Const.textColor);
            labelLevel.setWrap(false, 0.28f);
            labelLevel.setFontAutoSize(true);
            labelLevel.setAlignment(Align.topLeft);
            Table table = new Table(); Table tableRight = new Table();
            table.add().grow().width(Utils.CVal.percentWidth(0.033f, backgroundTemplate));
            table.add(image).grow().width(Utils.CVal.percentWidth(0.3f, backgroundTemplate)).height(Utils.CVal.percentHeight(0.75f, backgroundTemplate));
            table.add().grow().width(Utils.CVal.percentWidth(0.033f, backgroundTemplate));
            table.add(tableRight).grow().width(Utils.CVal.percentWidth(0.6f, backgroundTemplate));
            table.add().grow().width(Utils.CVal.percentWidth(0.033f, backgroundTemplate));
            tableRight.add(label).grow().height(Utils.CVal.percentHeight(0.54f, backgroundTemplate));
            tableRight.row();
            tableRight.add(labelLevel).grow().height(Utils.CVal.percentHeight(0.4f, backgroundTemplate));
            add(backgroundTemplate);
            add(table);
        }
    }

    /**
     * Panel with a title over a grid of resources, four per row, with a 5%-width spacer after each
     * item that does not close a row.
     */
    private static class ResourceWidget extends Stack{
        public ResourceWidget(ArrayList<Const.Resource> resArray){
            Image backgroundTemplate = new Image(Customization.getAtlas("static_ui").findRegion("ui_build_bg"));
            backgroundTemplate.setScaling(Scaling.fit);
            //title
            final UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrOfflineRevenue3), Const.textColor);
            label.setWrap(false, 0.6f);
            label.setFontAutoSize(true);
            label.setAlignment(Align.bottomLeft);
            Table table = new Table();
            table.add(label).grow().width(Utils.CVal.percentWidth(0.9f, backgroundTemplate)).height(Utils.CVal.percentHeight(0.2f, backgroundTemplate));
            //resource table
            table.row();
            Table tableResource = new Table();
            // Left alignment keeps a short last row against the left edge instead of centred.
            tableResource.left();
            table.add(tableResource).grow().width(Utils.CVal.percentWidth(0.9f, backgroundTemplate)).height(Utils.CVal.percentHeight(0.65f, backgroundTemplate));
            // x counts the items placed so far. For example, with six resources the first row
            // holds items 1 to 4 with spacers between them, then a row break follows. The second
            // row holds items 5 and 6, each followed by a spacer.
            int x = 0;
            for(Const.Resource res : resArray){
                UiResource uiResource = new UiResource(res.type);
                uiResource.setRes(res.count);
                int maxXCount = 4;
                Vector2 vec = Utils.sizeRate(uiResource.getImageBg(), backgroundTemplate);
                tableResource.add(uiResource).growY().width(Utils.CVal.percentWidth(vec.x, backgroundTemplate)).height(Utils.CVal.percentHeight(vec.y, backgroundTemplate));
                x++;
                if(x % maxXCount == 0) tableResource.row();
                else tableResource.add().width(Utils.CVal.percentWidth(0.05f, backgroundTemplate));
            }
            add(backgroundTemplate);
            add(table);
        }
    }

    /**
     * Null when the matching panel is not shown; setContent reassigns both on every call.
     */
    private Stack m_widget1, m_widget2;
    private boolean m_flagOffer;
}
