/*
 * Builds a five-step wizard whose first page is a required single choice among problem types. The
 * choices come from MyApplication.instance: ids are read from typesOrder, ids found in
 * typesDisabled are dropped, and each remaining id is turned into a name through typesFull. Photo,
 * address, description and customer-info pages follow, each required.
 */
package ru.dordavex;

import android.content.Context;

import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

import ru.dordavex.addtaskPages.AddressPage;
import ru.dordavex.addtaskPages.CustomerInfoPage;
import ru.dordavex.addtaskPages.DescriptionPage;
import ru.dordavex.addtaskPages.PhotoPage;

public class AddproblemWizardModel extends AbstractWizardModel {



    String TAG = "djd";
    Context context;
    public AddproblemWizardModel(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected PageList onNewRootPageList() {

        SingleFixedChoicePage page = new SingleFixedChoicePage(this,"Выберите тип проблемы");

        // Sized by typesFull, then trimmed into choices once the enabled count is known.
        String[] enabledTypes = new String[MyApplication.instance.typesFull.length];
        int enabledCount=0;
        // Starts at index 1, so typesOrder[0] is never offered. Example: typesOrder {0,3,1,2} with
        // typesDisabled {1} gives typesFull[3] then typesFull[2].
        for(int i = 1; i < MyApplication.instance.typesOrder.length; i++)
        {
            int typeId = MyApplication.instance.typesOrder[i];
            boolean disabled = false;
            // Linear scan of the disabled list for each type, stopping at the first match.
            for(int f = 0; f < MyApplication.instance.typesDisabled.length; f++)
            {
                if(MyApplication.instance.typesDisabled[f]==typeId)
                {
                    disabled = true;
                    break;
                }

            }

            if(disabled==false)
            {
                // typeId is used as an index into typesFull, so every id in typesOrder must be a
                // valid index there.
                enabledTypes[enabledCount] = MyApplication.instance.typesFull[typeId];
                enabledCount++;
            }
        }
        // Copies only the filled slots, so the choice list has no trailing nulls.
        String[] choices = new String[enabledCount];
        for(int f = 0; f < enabledCount; f++)
        {
            choices[f] = enabledTypes[f];
        }
        page.setChoices(choices);

        return new PageList(
                page.setRequired(true),
                new PhotoPage(this, "Загрузите фото").setRequired(true),
                new AddressPage(this, "Укажите место").setRequired(true),
                new DescriptionPage(this, "Опишите проблему",true).setRequired(true),
                new CustomerInfoPage(this, "Ваши данные").setRequired(true)
        );
    }
}
