/*
 * Two empty nested implementations that tell a first alert action from a second.
 */
package com.eltarix.kshop.model

interface AlertAction {
    class FirstAlertAction : AlertAction
    class SecondAlertAction : AlertAction
}
