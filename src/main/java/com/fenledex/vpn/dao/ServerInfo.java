/*
 * Describes the node list as a two-level tree: a ServerInfo group and its ChildrenNodeBean
 * servers, each carrying ids, config links, a VIP flag, a delay and a NodeNamesBean of names per
 * language. Fields are plain properties with getters and setters, so fastjson can fill them and
 * the app can write a measured delay back. nodeNames and childrenNode start as empty objects, so a
 * group whose JSON lacks them still gives non-null values unless a null is set.
 */
package com.fenledex.vpn.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * A server group of the node list (GET app/v2/vpsNode/list), read by fastjson; field names are the
 * server's JSON names. A group with no children is itself a server.
 */
public class ServerInfo {

    /**
     * Compared with the id saved in MMKV connection_data to check the chosen row in
     * PeersListAdapter.
     */
    private String id;
    private String serverId;
    /** Where the OpenVPN config is fetched (ConnectRepository). */
    private String link;
    /** Where the IKEv2 config is fetched. */
    private String wgLink;
    private String nodeIp;
    private String enNodeName;
    /** Country code, names the flag. */
    private String enSimpleName;
    /**
     * 1 marks a VIP server; PeersListAdapter shows the mark for exactly 1 and for no other value.
     */
    private int isVip;
    /** Ping time in ms, measured by the app. */
    private int delay;
    /**
     * Set here so a group without names in its JSON still has an object whose en is null, letting
     * PeersListAdapter fall back to enNodeName.
     */
    private NodeNamesBean nodeNames = new NodeNamesBean();
    /**
     * An empty list rather than null when the JSON has no children; a list of one child is shown
     * as a plain group by PeersListAdapter.
     */
    private List<ChildrenNodeBean> childrenNode = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getWgLink() { return wgLink; }
    public void setWgLink(String wgLink) { this.wgLink = wgLink; }
    public String getNodeIp() { return nodeIp; }
    public void setNodeIp(String nodeIp) { this.nodeIp = nodeIp; }
    public String getEnNodeName() { return enNodeName; }
    public void setEnNodeName(String enNodeName) { this.enNodeName = enNodeName; }
    public String getEnSimpleName() { return enSimpleName; }
    public void setEnSimpleName(String enSimpleName) { this.enSimpleName = enSimpleName; }
    public int getIsVip() { return isVip; }
    public void setIsVip(int isVip) { this.isVip = isVip; }
    public int getDelay() { return delay; }
    public void setDelay(int delay) { this.delay = delay; }
    public NodeNamesBean getNodeNames() { return nodeNames; }
    public void setNodeNames(NodeNamesBean nodeNames) { this.nodeNames = nodeNames; }
    public List<ChildrenNodeBean> getChildrenNode() { return childrenNode; }
    public void setChildrenNode(List<ChildrenNodeBean> childrenNode) { this.childrenNode = childrenNode; }

    /** A server inside a group. */
    public static class ChildrenNodeBean {
        /**
         * Matched against the saved id like the group's, so a group row is checked when any of its
         * children matches.
         */
        private String id;
        private String serverId;
        private String link;
        private String wgLink;
        private String nodeIp;
        private int isVip;
        /**
         * Feeds the group's minimum in PeersListAdapter, so one unmeasured child at 0 makes its
         * group show no delay.
         */
        private int delay;
        /**
         * Same default as the group's; a child has no enNodeName, so its row falls back to an
         * empty name.
         */
        private NodeNamesBean nodeNames = new NodeNamesBean();

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getServerId() { return serverId; }
        public void setServerId(String serverId) { this.serverId = serverId; }
        public String getLink() { return link; }
        public void setLink(String link) { this.link = link; }
        public String getWgLink() { return wgLink; }
        public void setWgLink(String wgLink) { this.wgLink = wgLink; }
        public String getNodeIp() { return nodeIp; }
        public void setNodeIp(String nodeIp) { this.nodeIp = nodeIp; }
        public int getIsVip() { return isVip; }
        public void setIsVip(int isVip) { this.isVip = isVip; }
        public int getDelay() { return delay; }
        public void setDelay(int delay) { this.delay = delay; }
        public NodeNamesBean getNodeNames() { return nodeNames; }
        public void setNodeNames(NodeNamesBean nodeNames) { this.nodeNames = nodeNames; }
    }

    /**
     * The display name per language: en, cn (Chinese), fr, es, pt, sa (Arabic), ir (Persian),
     * id (Indonesian), in (Hindi).
     */
    public static class NodeNamesBean {
        /**
         * The list rows read only en; the other languages are filled from the JSON the same way.
         */
        private String en;
        private String cn;
        private String fr;
        private String es;
        private String pt;
        private String sa;
        private String ir;
        /**
         * Here id is a language name, unrelated to the server ids of the outer classes.
         */
        private String id;
        private String in;

        public String getEn() { return en; }
        public void setEn(String en) { this.en = en; }
        public String getCn() { return cn; }
        public void setCn(String cn) { this.cn = cn; }
        public String getFr() { return fr; }
        public void setFr(String fr) { this.fr = fr; }
        public String getEs() { return es; }
        public void setEs(String es) { this.es = es; }
        public String getPt() { return pt; }
        public void setPt(String pt) { this.pt = pt; }
        public String getSa() { return sa; }
        public void setSa(String sa) { this.sa = sa; }
        public String getIr() { return ir; }
        public void setIr(String ir) { this.ir = ir; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getIn() { return in; }
        public void setIn(String in) { this.in = in; }
    }
}
