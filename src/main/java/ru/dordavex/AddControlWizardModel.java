/*
 * Builds the root page list for a four-step wizard: a required polls page "Оценка" fed with six
 * rating questions, then required photo, description and credentials pages. The questions live in
 * two static maps. One maps keys 1 to 6 to question ids, and the other maps each id to its text.
 * Both maps are rebuilt on every call.
 */
package ru.dordavex;

import android.content.Context;

import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;

import java.util.HashMap;

import ru.dordavex.addControlPages.CredentialsPage;
import ru.dordavex.addControlPages.PollsPage;
import ru.dordavex.addtaskPages.DescriptionPage;
import ru.dordavex.addtaskPages.PhotoPage;

public class AddControlWizardModel  extends AbstractWizardModel {


    String TAG = "djd";
    Context context;

    /**
     * Static, so every instance shares these maps, and each call to onNewRootPageList replaces
     * them for all of them.
     */
    static HashMap<Integer,String> publicControlRatingQuestions;
    static HashMap<Integer,Integer> publicControlRatingQuestionsOrder;

    public AddControlWizardModel(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected PageList onNewRootPageList() {
        // Fresh maps are made here rather than cleared, so maps handed to an earlier PollsPage are
        // left as they were.
        publicControlRatingQuestionsOrder = new HashMap<>();
        publicControlRatingQuestions = new HashMap<>();

        // Key 1 maps to id 5, whose text is put on the next line; key 4 maps to id 1. Each id is
        // used exactly once.
        publicControlRatingQuestionsOrder.put(1, 5);
        publicControlRatingQuestions.put(5, "Насколько полно решена проблема?");
        publicControlRatingQuestionsOrder.put(2, 6);
        publicControlRatingQuestions.put(6, "Насколько удобным получилось решение?");
        publicControlRatingQuestionsOrder.put(3, 3);
        publicControlRatingQuestions.put(3, "Насколько оперативно решили проблему?");
        publicControlRatingQuestionsOrder.put(4, 1);
        publicControlRatingQuestions.put(1, "Насколько качественным (долговечным) получилось решение?");
        publicControlRatingQuestionsOrder.put(5, 2);
        publicControlRatingQuestions.put(2, "Насколько эстетично решение?");
        publicControlRatingQuestionsOrder.put(6, 4);
        publicControlRatingQuestions.put(4, "Ваше общее впечатление?");

        return new PageList(
                new PollsPage(this, "Оценка",publicControlRatingQuestions,publicControlRatingQuestionsOrder).setRequired(true),
                new PhotoPage(this, "Фото").setRequired(true),
                new DescriptionPage(this, "Комментарии",false).setRequired(true),
                new CredentialsPage(this, "О проверке").setRequired(true)
        );
    }
}
