/*
 * Holds one row for StopRefsAdapter as public fields; the text fields start as empty strings, the
 * predicted values as null and both flags as false.
 */
package ru.dordavex;

public class StopRefsListItem {

    public String stopId;
    public int source=0;
    public String route="";
    public String eta="";
    public String comment="";
    public String routeComment="";
    public String details="";
    public int routeColor;
    public int etaColor;
    /**
     * Starts at 30 × 60 = 1800.
     */
    public long diff = 30 * 60;

    public boolean rotate=false;
    public boolean highlight=false;

    public String predictedEta = null;
    public String predictedTime = null;


    /**
     * Leaves every field at its default, with stopId null.
     */
    public StopRefsListItem(){};

    /**
     * Sets the seven given fields; the other fields keep their defaults.
     */
    public StopRefsListItem(String stopId,int source,String route,int routeColor,String eta,int etaColor,String comment) {
        this.stopId = stopId;
        this.source = source;
        this.route = route;
        this.eta = eta;
        this.comment = comment;
        this.routeColor=routeColor;
        this.etaColor=etaColor;
    }

}//StopRefsListItem
