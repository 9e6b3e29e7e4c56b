/*
 * Tracks, for each device id, the status string of every protocol the device has reported, and
 * answers whether all of them match a given status. changeProtocolStatus is the only method that
 * creates devices and protocols, so the queries report "offline" or false until it has been called
 * for that id. Every read and write of the device map happens while holding the map's monitor, and
 * the protocolMgr methods are called only from inside those blocks. Protocol names and statuses
 * are compared ignoring case.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.util.HashMap;
import java.util.Vector;

public class SFDeviceStatusArbitration {
    private static final String CLS = " arbitration--> ";
    private static final String TAG = "ARBIT";
    
    /**
     * Maps each device id to its protocol list. It is guarded by synchronizing on the map itself.
     */
    private HashMap<String, protocolMgr> devProtMap;
    
    private LogUtils mLog = LogUtils.getLogUtils();

    public SFDeviceStatusArbitration() {
        super();
        devProtMap = new HashMap<String, protocolMgr>();
    }
    
    /**
     * 查看该设备id所有协议的状态是连通状态还是断开状态，有一个断开则认为设备断开
     */
    public boolean arbitrateANDLogic(String id, String status) {
        boolean result = false;
        boolean temp = false;
        mLog.printAndSave(TAG, CLS + "AND logic of " + id);
        synchronized (devProtMap) {
            if (devProtMap.containsKey(id)) {
                temp = devProtMap.get(id).ANDLogic(status);
                result = temp;
            }
        }
        
        return result;
    }
    
    /**
     * An unknown device or protocol yields "offline", the same value a newly added protocol starts
     * with, so callers cannot tell the two cases apart.
     */
    public String getProtocolStatus(String id, String protocol) {
        String status = "offline";
        
        synchronized (devProtMap) {
            if (isIdExist(id, protocol)) {
                status = devProtMap.get(id).getStatusByProtocol(protocol);
            }
        }
        return status;
    }
    
    /**
     * Must be called with the map lock held; each caller shown calls it inside synchronized
     * (devProtMap).
     */
    private boolean isIdExist(String id, String protocol) {
        
        return devProtMap.containsKey(id) && devProtMap.get(id).isExist(protocol);
    }
    
    /**
     * There are three cases. A new device gets a manager holding this protocol; a known device
     * with a new protocol has it appended; otherwise nothing is added. In every case the status is
     * then written, so a fresh protocol goes from "offline" straight to the given status.
     */
    public void changeProtocolStatus(String id, String protocol, String status) {
        protocolMgr pMgr;
        
        synchronized (devProtMap) {
            if (!devProtMap.containsKey(id)) {
                mLog.printAndSave(TAG, CLS + "add pMgr ==== " + id);
                
                pMgr = new protocolMgr();
                pMgr.addNewProtocol(protocol);
                devProtMap.put(id, pMgr);
            } else if (!isIdExist(id, protocol)) {
                mLog.printAndSave(TAG, CLS + "modify pMgr for new type ==== " + protocol + " " + status + " for " + id);
                devProtMap.get(id).addNewProtocol(protocol);
            }
            
            mLog.printAndSave(TAG, CLS + "set status: " + protocol + " " + status);
            devProtMap.get(id).setStatusByProtocol(protocol, status);
        }
    }
    
    /**
     * 包含协议attribute：protocol 与 status
     *
     */
    private class protocolAttr {
        private String pType;
        private String pStatus;
        
        private void setType(String type) {
            this.pType = type;
        }
        private String getType() {
            return pType;
        }
        private void setStatus(String status) {
            this.pStatus = status;
        }
        private String getStatus() {
            return pStatus;
        }
    }
    
    /**
     * Per-device list of protocol entries. Each lookup is a linear, case-insensitive scan by type,
     * and addNewProtocol keeps at most one entry per type.
     */
    private class protocolMgr {
        private Vector<protocolAttr> Protocols;
        
        {
            Protocols = new Vector<protocolAttr>();
        }
        
        // ANDLogic代表是否所有协议都是同一状态：要么都连通，要么都断开
        private boolean ANDLogic(String status) {
            // Counts the entries whose status matches ignoring case and compares the count with
            // the list size. An empty list gives 0 == 0, which is true.
            boolean result = false;
            int count = 0;
            
            for (int i = 0; i < Protocols.size(); i++) {
                if (Protocols.get(i).getStatus().equalsIgnoreCase(status)) {
                    count++;
                }
            }
            
            mLog.printAndSave(TAG, CLS + "AND-OK protocol count : " + count);
            
            result = count == Protocols.size() ? true:false;
            return result;
        }
        
        /**
         * Returns false with no change when a type equal ignoring case already exists, so "USB"
         * after "usb" is refused. New entries start as "offline".
         */
        private boolean addNewProtocol(String protocol) {
            
            protocolAttr pAttr;
            
            for (int i = 0; i < Protocols.size(); i++) {
                if (Protocols.get(i).getType().equalsIgnoreCase(protocol)) {
                    mLog.printAndSave(TAG, CLS + "exist same protocol");
                    return false;
                }
            }
            
            pAttr = new protocolAttr();
            pAttr.setType(protocol);
            pAttr.setStatus("offline");
            
            Protocols.addElement(pAttr);
            
            mLog.printAndSave(TAG, CLS + "add a new protocol : " + pAttr.getType());
            
            return true;
        }
        
        /**
         * Removes the first entry whose type matches ignoring case. Returns false for an empty
         * list or when nothing matches.
         */
        private boolean removeProtocol(String protocol) {
            if (Protocols == null || Protocols.isEmpty()) {
                return false;
            }
            protocolAttr pAttr;
            
            for (int i = 0; i < Protocols.size(); i++) {
                if (Protocols.get(i).getType().equalsIgnoreCase(protocol)) {
                    pAttr = Protocols.get(i);
                    return Protocols.removeElement(pAttr);
                }
            }
            
            return false;
        }
        
        private boolean isExist(String protocol) {
            boolean result = false;
            
            for (int i = 0; i < Protocols.size(); i++) {
                if (Protocols.get(i).getType().equalsIgnoreCase(protocol)) {
                    result = true;
                    return result;
                }
            }
            
            return result;
        }
        
        /**
         * Updates only the first matching entry; an unknown protocol is only logged.
         */
        private void setStatusByProtocol(String protocol, String status) {
            for (int i = 0; i < Protocols.size(); i++) {
                if (Protocols.get(i).getType().equalsIgnoreCase(protocol)) {
                    Protocols.get(i).setStatus(status);
                    return;
                }
            }
            mLog.printAndSave(TAG, CLS + "No such Protocol!");
        }
        
        /**
         * Returns null when no entry matches. getProtocolStatus checks that the protocol exists
         * before calling this, so it never receives that null.
         */
        private String getStatusByProtocol(String protocol) {
            String status = null;
            for (int i = 0; i < Protocols.size(); i++) {
                if (Protocols.get(i).getType().equalsIgnoreCase(protocol)) {
                    status = Protocols.get(i).getStatus();
                    return status;
                }
            }
            mLog.printAndSave(TAG, CLS + "No such Protocol!");
            return status;
        }
    }

}
