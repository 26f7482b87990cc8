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

        // Sized by typesFull, then trimmed into a2 once the enabled count is known.
        String[] a1 = new String[MyApplication.instance.typesFull.length];
        int a1position=0;
        // Starts at 1, so typesOrder[0] is never offered; entries are ids indexing typesFull.
        for(int i = 1; i < MyApplication.instance.typesOrder.length; i++)
        {
            int curid = MyApplication.instance.typesOrder[i];
            boolean disStat = false;
            // Linear scan of typesDisabled; any match drops this id from the choices.
            for(int f = 0; f < MyApplication.instance.typesDisabled.length; f++)
            {
                if(MyApplication.instance.typesDisabled[f]==curid)
                {
                    disStat = true;
                    break;
                }

            }

            if(disStat==false)
            {
                a1[a1position] = MyApplication.instance.typesFull[curid];
                a1position++;
            }
        }
        // Copies only filled slots so no choice is null; e.g. order {x,3,1,2} with 1 disabled
        // yields typesFull[3], typesFull[2].
        String[] a2 = new String[a1position];
        for(int f = 0; f < a1position; f++)
        {
            a2[f] = a1[f];
        }
        page.setChoices(a2);

        return new PageList(
                page.setRequired(true),
                new PhotoPage(this, "Загрузите фото").setRequired(true),
                new AddressPage(this, "Укажите место").setRequired(true),
                new DescriptionPage(this, "Опишите проблему",true).setRequired(true),
                new CustomerInfoPage(this, "Ваши данные").setRequired(true)
        );
    }
}
